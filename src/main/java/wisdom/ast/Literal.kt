/*
 * Sealed literal kind exposing its wrapped value as a non-null Any.
 */
package wisdom.ast

sealed interface Literal : Primitive {
    val value: Any
}
