/*
 * Call node naming a function by string, with arguments kept unevaluated.
 */
package wisdom.ast

data class FunctionCall(val name: String, val args: List<Expression>) : Expression
