/*
 * Registers two functions in a ResolutionResource: "length" gives the size of a collection, array
 * or string and 0 for anything else, including a missing argument, and "countIf" counts the items
 * of a list that equal a given value.
 */
package wisdom.std

import wisdom.ResolutionResource
import wisdom.resolutionResource

public val arrays: ResolutionResource = resolutionResource {
    function("length") { args ->
        when (val value = args.getOrNull(0)) {
            is Collection<*> -> value.size
            is Array<*> -> value.size
            is String -> value.length
            else -> 0
        }
    }
    function("countIf") { args ->
        require(args.size >= 2) { "countIf requires at least two arguments" }
        val list = args.getOrNull(0) as? List<*> ?: throw IllegalArgumentException("First argument must be a list but was null")
        val valueToCount = args.getOrNull(1)

        list.count { item ->
            when {
                valueToCount is String && item is String -> valueToCount == item
                // Numbers of different types match by value, so Int 2 and Double 2.0 count as
                // equal.
                valueToCount is Number && item is Number -> valueToCount.toDouble() == item.toDouble()
                else -> valueToCount == item
            }
        }
    }
}
