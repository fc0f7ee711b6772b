/*
 * Expression node that carries a keyword and message instead of usable content.
 */
package wisdom.ast

data class InvalidExpression(val keyword: String, val message: String) : Expression
