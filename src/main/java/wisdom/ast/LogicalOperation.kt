/*
 * Binary node whose operator may only be a logical operator.
 */
package wisdom.ast

data class LogicalOperation(
    override val left: Expression,
    override val operator: Operator.Logical,
    override val right: Expression,
) : BinaryOperation
