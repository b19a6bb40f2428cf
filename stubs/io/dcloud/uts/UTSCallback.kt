// Stand-in for the uni-app runtime's io.dcloud.uts (not served by any registry): a JS function handed to native code.
package io.dcloud.uts

abstract class UTSCallback {
    /** The native wrapper that the plug-ins cache on the JS function. */
    var fnJS: Any? = null

    abstract fun invoke(vararg args: Any?): Any?
}
