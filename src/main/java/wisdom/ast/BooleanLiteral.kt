/*
 * Literal node that wraps a Kotlin Boolean as its value.
 */
package wisdom.ast

data class BooleanLiteral(override val value: Boolean) : Literal
