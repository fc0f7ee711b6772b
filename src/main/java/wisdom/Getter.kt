/*
 * Wraps a callable mapping a field name to a value; only this module can invoke it.
 */
package wisdom

class Getter(
    internal val body: (field: String) -> Any?
)
