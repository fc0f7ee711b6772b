/*
 * Marker type for expressions that are primitives; it declares no members of its own.
 */
package wisdom.ast

sealed interface Primitive : Expression
