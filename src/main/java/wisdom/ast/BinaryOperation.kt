/*
 * Shared shape for two-operand nodes: left operand, operator, then right operand.
 */
package wisdom.ast

sealed interface BinaryOperation : Expression {
    val left: Expression
    val operator: Operator
    val right: Expression
}
