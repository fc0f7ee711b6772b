/*
 * Registers "empty" and "concat" in a ResolutionResource; each reads its arguments from the args
 * list and returns a plain value.
 */
package wisdom.std

import wisdom.ResolutionResource
import wisdom.resolutionResource

public val core: ResolutionResource = resolutionResource {
    // Zero numbers, false, and empty strings, collections or arrays count as empty; any other
    // non-null value does not.
    function("empty") { args ->
        when (val value = args.getOrNull(0)) {
            is String -> value.isEmpty()
            is Number -> value.toDouble() == 0.0
            is Boolean -> !value
            is Collection<*> -> value.isEmpty()
            is Array<*> -> value.isEmpty()
            else -> value == null
        }
    }
    function("concat") { args ->
        val nonNullArgs = args.filterNotNull()
        // Arrays are flattened into one list; anything else is joined into a string
        when {
            // This also holds when no argument is non-null, giving an empty list; ([1,2],[3])
            // gives [1,2,3].
            nonNullArgs.all { it is Array<*> } ->
                nonNullArgs.flatMap { (it as Array<*>).toList() }
            // A single list is joined with its null items dropped, so ["a", null, "b"] gives "ab".
            nonNullArgs.size == 1 && nonNullArgs[0] is List<*> ->
                (nonNullArgs[0] as List<*>).filterNotNull().joinToString("")
            else ->
                nonNullArgs.joinToString("")
        }
    }
}
