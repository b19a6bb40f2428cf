// Stand-in for the uni-app runtime's io.dcloud.uts (not served by any registry): JS number semantics on Kotlin values.
package io.dcloud.uts

object UTSNumber {
    fun from(value: Number): Number = value
}

private fun Number.isWhole(): Boolean = this !is Double && this !is Float || toDouble() % 1.0 == 0.0

/** Two numbers compare by value, whatever their Kotlin types. */
operator fun Number.compareTo(other: Number): Int =
    if (isWhole() && other.isWhole()) toLong().compareTo(other.toLong()) else toDouble().compareTo(other.toDouble())

fun numberEquals(a: Number, b: Number): Boolean = a.compareTo(b) == 0

/** A number in the given radix, as JS's Number.prototype.toString(radix); anything else as its text. */
fun Any?.toString(radix: Number): String {
    if (this is Number && isWhole()) {
        return java.lang.Long.toString(toLong(), radix.toInt())
    }
    // A fraction ignores the radix here, unlike JS's toString(radix).
    return toString()
}

fun String.toUpperCase(): String = uppercase()
