/*
 * Parses at most one comparison between two additive expressions. Comparisons do not chain: in "a
 * < b < c", the "< c" is left unconsumed here. Each operator is assembled from single-character
 * tokens.
 */
package wisdom.parser.expressions

import wisdom.Parser
import wisdom.Token
import wisdom.ast.Expression
import wisdom.ast.LogicalOperation
import wisdom.ast.Operator
import wisdom.ast.toOperator

internal fun Parser.logicalExpression(): Expression {
    val left = additiveExpression()
    val token = lookahead?.type

    if (token is Token.Bracket.Angled) {
        val type = consume(token::class)
        // The '=' flag is passed to toOperator, so '<' and '<=' can map to different operators.
        val hasEquals = lookahead?.type == Token.Equals

        if (hasEquals) {
            consume(Token.Equals::class)
        }

        val right = additiveExpression()
        return LogicalOperation(left, type.type.toOperator(hasEquals), right)
    }
    if (token is Token.Exclamation) {
        consume(Token.Exclamation::class)
        // A '!' must be followed by '=', or consume throws.
        consume(Token.Equals::class)
        val right = additiveExpression()
        return LogicalOperation(left, Operator.Logical.NotEquals, right)
    }
    if (token is Token.Equals) {
        consume(Token.Equals::class)
        // Equality needs two '=' tokens; a single '=' throws here.
        consume(Token.Equals::class)
        val right = additiveExpression()
        return LogicalOperation(left, Operator.Logical.Equals, right)
    }

    return left
}
