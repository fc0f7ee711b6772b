/*
 * Registers the if, and, or and not functions; and and or coerce each non-null argument through
 * asBool, where only non-empty strings, positive numbers and true count as true.
 */
package wisdom.std

import wisdom.resolutionResource

/**
 * All the functions that defines the simple logical operations of Wisdom
 */
val logic = resolutionResource {
    function("if") {
        val bool = it.getOrNull(0) as? Boolean ?: return@function null
        if (bool) it.getOrNull(1) else it.getOrNull(2)
    }
    function("and") {
        it
            .mapNotNull { it?.asBool() }
            .all { it }
    }
    function("or") {
        it
            .mapNotNull { it?.asBool() }
            .any { it }
    }
    function("not") {
        // A missing or non-Boolean argument is treated as false, so not returns true.
        val bool = it.getOrNull(0) as? Boolean ?: return@function true
        !bool
    }
}

fun Any.asBool(): Boolean =
    when (this) {
        is String -> this.isNotEmpty()
        is Number -> this.toDouble() > 0.0
        is Boolean -> this
        else -> false
    }
