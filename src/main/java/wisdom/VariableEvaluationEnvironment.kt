/*
 * Nested variable scope: each environment keeps its own name-to-value map and passes lookups it
 * cannot answer up the parent chain. Writes go only to the local map, so put shadows an outer name
 * rather than changing it.
 */
package wisdom

class VariableEvaluationEnvironment(
    val parent: VariableEvaluationEnvironment?,
    val data: MutableMap<String, Any?> = mutableMapOf()
) {
    fun put(variable: String, value: Any?) {
        data[variable] = value
    }

    fun resolve(variable: String): Any? {
        if (!contains(variable)) {
            // The message lists names from this scope and its direct parent only, not from further
            // ancestors.
            val available = (data.keys + (parent?.data?.keys ?: setOf<String>())).joinToString(", ")
            throw IllegalArgumentException("Unresolved variable '$variable'. Available variables are: $available")
        }
        // containsKey is used rather than a null check, so a local variable stored as null
        // resolves to null instead of falling through to the parent.
        return when (data.containsKey(variable)) {
            true -> data[variable]
            false -> parent?.resolve(variable)
        }
    }

    fun contains(key: String): Boolean {
        if (data.containsKey(key)) {
            return true
        }
        return parent?.contains(key) == true
    }
}
