/*
 * Registers numeric functions whose arguments are coerced with asNumber. On missing or
 * unconvertible input, abs, max, min, sum, sub and sqrt fall back to 0.0, while pow, round, ceil,
 * floor and mod return null.
 */
package wisdom.std

import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.pow
import kotlin.math.sqrt
import wisdom.resolutionResource

val math = resolutionResource {
    function("abs") {
        val number = it.firstOrNull()?.asNumber() ?: 0.0
        abs(number)
    }
    // Numbers, strings that asNumber accepts and the convertible elements of arrays and lists are
    // flattened into one list; other values are skipped, and an empty list gives 0.0.
    function("max") {
        it
            .flatMap {
                when (it) {
                    is Number -> listOf(it.toDouble())
                    is String -> it.asNumber()?.let { listOf(it) } ?: emptyList()
                    is Array<*> -> it.mapNotNull { it.asNumber() }
                    is List<*> -> it.mapNotNull { it.asNumber() }
                    else -> emptyList()
                }
            }
            .maxOrNull() ?: 0.0
    }
    function("min") {
        it
            .flatMap {
                when (it) {
                    is Number -> listOf(it.toDouble())
                    is String -> it.asNumber()?.let { listOf(it) } ?: emptyList()
                    is Array<*> -> it.mapNotNull { it.asNumber() }
                    is List<*> -> it.mapNotNull { it.asNumber() }
                    else -> emptyList()
                }
            }
            .minOrNull() ?: 0.0
    }
    // An array or list adds the sum of its convertible elements, strings that asNumber rejects are
    // dropped, and other values add 0.0.
    function("sum") {
        it
            .mapNotNull {
                when (it) {
                    is Number -> it.toDouble()
                    is String -> it.asNumber()
                    is Array<*> -> it.mapNotNull { it.asNumber() }.sum()
                    is List<*> -> it.mapNotNull { it.asNumber() }.sum()
                    else -> 0.0
                }
            }
            .sum()
    }
    function("sub") {
        val left = it.firstOrNull()?.asNumber()
        val right = it.getOrNull(1)?.asNumber()
        // Both operands must convert, otherwise the result is 0.0 rather than null.
        if (left != null && right != null) left - right else 0.0
    }
    function("pow") {
        // The second argument is only read once the first is a number
        val base = it.getOrNull(0)?.asNumber() ?: return@function null
        val exp = it.getOrNull(1)?.asNumber() ?: return@function null
        base.pow(exp)
    }
    function("round") {
        val base = it.getOrNull(0)?.asNumber() ?: return@function null
        val places = it.getOrNull(1)?.asNumber() ?: return@function null
        // The place count is truncated to an Int, so 2.9 places becomes 2.
        base.roundTo(places.toInt())
    }
    function("ceil") {
        val number = it.getOrNull(0)?.asNumber() ?: return@function null
        ceil(number)
    }
    function("floor") {
        val number = it.getOrNull(0)?.asNumber() ?: return@function null
        floor(number)
    }
    function("mod") {
        val number = it.getOrNull(0)?.asNumber() ?: return@function null
        val divisor = it.getOrNull(1)?.asNumber() ?: return@function null
        // rem keeps the sign of the dividend, so mod(-7, 3) gives -1.0, and a zero divisor gives
        // NaN.
        number.rem(divisor)
    }
    // A negative argument gives NaN.
    function("sqrt") { sqrt(it.firstOrNull()?.asNumber() ?: 0.0) }
}
