package wisdom

/**
 * Represents a collection of resolution utilities used in expression resolution.
 */
interface ResolutionResource {

    /**
     * Retrieves a function by its name.
     *
     * @param name the name of the function.
     * @return the [Function] instance, or null if not found.
     */
    fun function(name: String): Function?

    /**
     * Retrieves the resource getter if it exists.
     *
     * @return the [Getter] instance, or null if not found.
     */
    fun getter(): Getter?

    /**
     * Gets the list of handlers for computed values.
     *
     * @return a list of handler functions.
     */
    val handlers: List<(String, Any?) -> Unit>
}
