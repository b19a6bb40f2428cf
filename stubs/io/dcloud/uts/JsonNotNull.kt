// Stand-in for the uni-app runtime's io.dcloud.uts (not served by any registry): marks a field JSON must not leave null.
package io.dcloud.uts

annotation class JsonNotNull
