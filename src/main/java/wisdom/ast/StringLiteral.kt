/*
 * Literal node whose value is the string it holds.
 */
package wisdom.ast

data class StringLiteral(override val value: String) : Literal
