/*
 * Array literal node whose elements are kept as unevaluated expressions, in list order.
 */
package wisdom.ast

data class ArrayPrimitive(val elements: List<Expression>) : Primitive
