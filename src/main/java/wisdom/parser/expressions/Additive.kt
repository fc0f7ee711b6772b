/*
 * Parses left-associative addition and subtraction over multiplicative operands. "a - b - c"
 * becomes (a - b) - c, and '*' and '/' bind tighter.
 */
package wisdom.parser.expressions

import wisdom.Parser
import wisdom.Token
import wisdom.ast.Expression
import wisdom.ast.MathematicalOperation
import wisdom.ast.toOperator

internal fun Parser.additiveExpression(): Expression {
    var left = multiplicativeExpression()

    var token = lookahead?.type
    while (token is Token.Plus || token is Token.Dash) {
        // Consuming by the token's own class accepts whichever of Plus or Dash was seen.
        val operator = consume(token::class)
        val right = multiplicativeExpression()
        left = MathematicalOperation(left, operator.type.toOperator(), right)
        token = lookahead?.type
    }

    return left
}
