/*
 * Expression node that reads a property from a target, where the property is itself an expression.
 */
package wisdom.ast

data class PropertyAccess(val target: Expression, val property: Expression) : Expression
