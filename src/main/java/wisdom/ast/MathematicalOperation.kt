/*
 * Binary node whose operator may only be a mathematical operator.
 */
package wisdom.ast

data class MathematicalOperation(
    override val left: Expression,
    override val operator: Operator.Mathematical,
    override val right: Expression,
) : BinaryOperation
