/*
 * Builds a resolution resource of text functions that read their arguments by position, plus the
 * number conversion used by toNumber.
 */
package wisdom.std

import wisdom.resolutionResource

val string = resolutionResource {
    // Matching ignores case, so contains("Hello", "ELL") is true; a missing or non-text argument
    // gives false.
    function("contains") { containsArgs ->
        val haystack = containsArgs.getOrNull(0) as? String ?: return@function false
        val needle = containsArgs.getOrNull(1) as? String ?: return@function false
        haystack.lowercase().contains(needle, ignoreCase = true)
    }
    // Non-text values are turned into text first, so 5 gives "5"; a missing or null argument gives
    // an empty string.
    function("upper") { upperArgs ->
        when (val first = upperArgs.getOrNull(0)) {
            is String -> first.uppercase()
            else -> first?.toString()?.uppercase() ?: ""
        }
    }
    function("lower") { lowerArgs ->
        when (val first = lowerArgs.getOrNull(0)) {
            is String -> first.lowercase()
            else -> first?.toString()?.lowercase() ?: ""
        }
    }
    function("toNumber") { args ->
        args.getOrNull(0)?.asNumber()
    }
}

/**
 * Numbers and numeric text become Double, so "2.5" gives 2.5; anything else, like "abc", gives
 * null.
 */
fun Any.asNumber(): Double? {
    return when (this) {
        is Number -> toDouble()
        is String -> this.toDoubleOrNull()
        else -> null
    }
}
