package wisdom

import wisdom.internal.ResolutionResourceProvider

/**
 * Creates a [ResolutionResource].
 *
 * @param block optional DSL block to configure the resource.
 * @return a [ResolutionResource] instance.
 */
@WisdomDsl
fun resolutionResource(block: (ResolutionResourceBuilder.() -> Unit)? = null): ResolutionResource {
    // Without a block, the provider is returned unconfigured.
    return ResolutionResourceProvider().apply { block?.invoke(this) }
}
