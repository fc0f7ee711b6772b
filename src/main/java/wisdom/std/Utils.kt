/*
 * Gathers every built-in resource into one and adds helpers for number conversion and rounding.
 */
package wisdom.std

import kotlin.math.pow
import kotlin.math.round
import wisdom.resolutionResource

/**
 * All built-in propositions and functions.
 */
fun all() = resolutionResource {
    include(core)
    include(logic)
    include(math)
    include(string)
    include(date)

    include(arrays)
}

fun Any?.asNumber(): Double? {
    return when (this) {
        is Double -> this
        is Number -> this.toDouble()
        is String -> this.toDoubleOrNull()
        else -> null
    }
}


/**
 * Scales by 10^dec, rounds to a whole number, then scales back, so 3.14159.roundTo(2) gives 3.14.
 */
fun Double.roundTo(dec: Int): Double =
    round(this * 10.0.pow(dec)) / 10.0.pow(dec)
