// Stand-in for the uni-app runtime's io.dcloud.uts (not served by any registry): the JS console, on standard output.
package io.dcloud.uts

object console {
    fun log(vararg args: Any?) {
        println(args.joinToString(" "))
    }
}
