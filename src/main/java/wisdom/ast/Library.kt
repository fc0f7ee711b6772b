/*
 * Runs named routines from a fixed map of syntax trees. Each call builds a fresh top-level
 * environment with VERSION, then evaluates the body with the full routine map, a resolver and an
 * empty mutable set. The builder overload first turns its optional builder into a resolver.
 */
package wisdom.ast

import wisdom.ResolutionResource
import wisdom.ResolutionResourceBuilder
import wisdom.VariableEvaluationEnvironment
import wisdom.eval
import wisdom.resolutionResource

open class Library(val routines: Map<String, Node>) {
    fun call(routine: String, builder: (ResolutionResourceBuilder.() -> Unit)? = null): Any? {
        return call(routine, resolutionResource(builder))
    }

    fun call(routine: String, resolver: ResolutionResource): Any? {
        // The lookup sits outside the try, so an unknown name throws instead of yielding null.
        val body = routines[routine] ?: throw IllegalArgumentException("Routine $routine not found")
        val global =
            VariableEvaluationEnvironment(
                null
            )
        global.put(
            "VERSION",
            "0.0.1"
        )
        // Any failure during evaluation yields null instead of propagating
        return try {
            body.eval(
                routines,
                resolver,
                global,
                mutableSetOf()
            )
        } catch (e: Exception) {
            null
        }
    }
}
