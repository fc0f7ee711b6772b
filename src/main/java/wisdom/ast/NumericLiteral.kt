/*
 * Numeric literal node whose value is always held as a Double.
 */
package wisdom.ast

data class NumericLiteral(override val value: Double) : Literal
