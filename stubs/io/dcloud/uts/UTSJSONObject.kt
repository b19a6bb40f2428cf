// Stand-in for the uni-app runtime's io.dcloud.uts (not served by any registry): a JSON object with index get/set.
package io.dcloud.uts

open class UTSJSONObject : UTSObject() {
    private val values = LinkedHashMap<String, Any?>()

    operator fun get(key: String): Any? = values[key]

    operator fun set(key: String, value: Any?) {
        values[key] = value
    }

    override fun toString(): String = values.toString()
}

/** A new, empty UTSJSONObject, as the compiler writes an object literal. */
fun _uO(): UTSJSONObject = UTSJSONObject()
