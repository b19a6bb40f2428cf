// Stand-in for the uni-app runtime's io.dcloud.uts (not served by any registry): the JS array.
package io.dcloud.uts

open class UTSArray<E> : ArrayList<E>() {
    val length: Number
        get() = size

    fun push(vararg items: E): Number {
        addAll(items)
        return size
    }

    companion object {
        /** Each byte becomes one number, as a JS array of the bytes. */
        fun fromNative(bytes: ByteArray): UTSArray<Number> {
            val array = UTSArray<Number>()
            bytes.forEach { array.push(it) }
            return array
        }
    }
}
