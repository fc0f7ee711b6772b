/*
 * Parses left-associative multiplication and division over primary expressions. It loops while '*'
 * or '/' follows, so "a / b * c" becomes (a / b) * c.
 */
package wisdom.parser.expressions

import wisdom.Parser
import wisdom.Token
import wisdom.ast.Expression
import wisdom.ast.MathematicalOperation
import wisdom.ast.toOperator

internal fun Parser.multiplicativeExpression(): Expression {
    var left = primaryExpression()

    var token = lookahead?.type
    while (token is Token.Star || token is Token.ForwardSlash) {
        // Consuming by the token's own class accepts whichever of Star or ForwardSlash was seen.
        val operator = consume(token::class)
        val right = primaryExpression()
        left = MathematicalOperation(left, operator.type.toOperator(), right)
        token = lookahead?.type
    }

    return left
}
