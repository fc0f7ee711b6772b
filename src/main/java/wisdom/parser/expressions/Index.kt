/*
 * Parses a full expression by trying a lambda first, such as "(a, b) => body" or "(a) -> body". If
 * that attempt throws any exception, the saved position is restored and a logical expression is
 * read instead. A lambda body calls expression() again, so it may itself be a lambda.
 */
package wisdom.parser.expressions

import wisdom.Parser
import wisdom.Token
import wisdom.ast.Expression
import wisdom.ast.LambdaDefinition
import wisdom.parser.lambdaReserved

internal fun Parser.expression(): Expression {
    val saved = save()

    // Try a lambda first; if it doesn't parse, rewind and read a logical expression.
    try {
        return lambdaDefinition()
    } catch (_: Exception) {
        restore(saved)
    }

    return logicalExpression()
}

internal fun Parser.lambdaDefinition(): Expression {
    consume(Token.LeftParenthesis::class)

    val args = mutableListOf<String>()
    // A comma is consumed only when present, so "(a b)" is also read as two parameters.
    while (lookahead?.type != Token.RightParenthesis) {
        val token = consume(Token.Identifier::class)
        val name = token.type.name
        // The check ignores case, so "TRUE" is rejected.
        val reserved = lambdaReserved.any { it.equals(name, true) }
        require(!reserved) {
            "${token.line}:${token.column} Identifier '$name' is reserved and cannot be used as a variable name."
        }
        args.add(token.raw)
        if (lookahead?.type == Token.Comma) {
            consume(Token.Comma::class)
        }
    }
    consume(Token.RightParenthesis::class)

    when (lookahead?.type) {
        // The arrow is read as two tokens, '=' or '-' followed by '>'.
        Token.Equals -> consume(Token.Equals::class)
        Token.Dash -> consume(Token.Dash::class)
        else -> error("Expected '=' or '->' after lambda arguments")
    }

    consume(Token.RightAngledBrace::class)

    val body = expression()
    return LambdaDefinition(args, body)
}
