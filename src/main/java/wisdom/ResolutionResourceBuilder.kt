package wisdom

/**
 * Builder interface used within the DSL block to configure a [ResolutionResource].
 */
@WisdomDsl
interface ResolutionResourceBuilder {

    /** Includes another [ResolutionResource] into the current one. */
    @WisdomDsl
    fun include(resource: ResolutionResource)

    /** Registers a function. */
    @WisdomDsl
    fun function(name: String, block: (List<Any?>) -> Any?): Function

    /** Sets a resource getter. */
    @WisdomDsl
    fun getter(block: (field: String) -> Any?): Getter

    /** Registers a computed handler. */
    @WisdomDsl
    fun onComputed(handler: (name: String, value: Any?) -> Unit)
}
