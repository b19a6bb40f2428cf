// Stand-in for the uni-app runtime's io.dcloud.uts (not served by any registry): the base of UTS objects.
package io.dcloud.uts

open class UTSObject
