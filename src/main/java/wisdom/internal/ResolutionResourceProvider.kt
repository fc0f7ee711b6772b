/*
 * Stores named functions, getters and computed-value handlers registered through the builder side,
 * and serves them back through the resource side. A function registered under an existing name
 * replaces the earlier one. Getters and handlers keep their registration order.
 */
package wisdom.internal

import wisdom.Function
import wisdom.Getter
import wisdom.ResolutionResource
import wisdom.ResolutionResourceBuilder

internal class ResolutionResourceProvider : ResolutionResourceBuilder, ResolutionResource {
    private val functions = mutableMapOf<String, Function>()
    private val getters = mutableListOf<Getter>()
    override val handlers: MutableList<(String, Any?) -> Unit> = mutableListOf()

    override fun function(name: String, block: (List<Any?>) -> Any?): Function {
        val fn = Function(name, block)
        functions[name] = fn
        return fn
    }

    override fun getter(block: (String) -> Any?): Getter {
        val gt = Getter(block)
        getters.add(gt)
        return gt
    }

    override fun getter(): Getter? {
        // Only the first registered getter is returned; later ones are stored but never reached
        // here.
        return getters.firstOrNull()
    }

    override fun function(name: String): Function? {
        return functions[name]
    }

    override fun onComputed(handler: (String, Any?) -> Unit) {
        handlers.add(handler)
    }

    override fun include(resource: ResolutionResource) {
        // Resources of any other type are silently ignored.
        val them = (resource as? ResolutionResourceProvider)
            ?: return
        // Included functions overwrite same-named ones already present.
        functions.putAll(them.functions)
        getters.addAll(them.getters)
        handlers.addAll(them.handlers)
    }
}
