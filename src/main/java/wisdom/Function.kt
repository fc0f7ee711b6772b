/*
 * Pairs a name with a body called on a positional argument list; only this module can invoke the
 * body.
 */
package wisdom

class Function(
    val name: String,
    internal val body: (args: List<Any?>) -> Any?,
)
