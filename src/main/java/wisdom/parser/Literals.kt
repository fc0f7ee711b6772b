/*
 * Turns the lookahead token into a literal node by dispatching on its type. Number, text, bool and
 * undefined tokens map directly to nodes. A leading dot or dash starts a speculative parse: the
 * position is saved, and a fraction or negative number is tried. On failure the position is
 * restored and an error is thrown. A fraction such as .5 is accepted only when an arithmetic
 * operator, closing bracket, comma or end of input follows it.
 */
package wisdom.parser

import wisdom.Parser
import wisdom.Token
import wisdom.ast.BooleanLiteral
import wisdom.ast.Literal
import wisdom.ast.NumericLiteral
import wisdom.ast.StringLiteral
import wisdom.ast.UndefinedLiteral

internal fun Parser.literal(): Literal {
    return when (lookahead?.type) {
        is Token.Number -> number()
        is Token.Text -> string()
        is Token.Bool -> boolean()
        is Token.Undefined -> undefined()
        Token.Dot -> leadingDotNumberOrError()
        Token.Dash -> leadingNegativeNumberOrError()
        else -> throw IllegalArgumentException("Unexpected token: ${lookahead?.type}")
    }
}

private fun Parser.boolean(): BooleanLiteral {
    val token = consume(Token.Bool::class)
    return BooleanLiteral(token.type.value)
}

private fun Parser.string(): StringLiteral {
    val token = consume(Token.Text::class)
    return StringLiteral(token.type.value)
}

private fun Parser.number(): NumericLiteral {
    val token = consume(Token.Number::class)
    return NumericLiteral(token.type.value)
}

private fun Parser.undefined(): UndefinedLiteral {
    consume(Token.Undefined::class)
    return UndefinedLiteral()
}

private fun Parser.leadingDotNumberOrError(): NumericLiteral {
    val start = save()
    consume(Token.Dot::class)

    if (lookahead?.type is Token.Number) {
        val numberToken = consume(Token.Number::class)

        if (isFollowingArithmeticOrTerminator()) {
            // Building the value from the raw digit text keeps leading zeros, so ".05" gives 0.05.
            val value = "0.${numberToken.raw}".toDouble()
            return NumericLiteral(value)
        }
    }

    // Rewinding before throwing leaves the parser at the dot, so a caller that catches the error
    // sees its position unchanged.
    restore(start)
    throw IllegalArgumentException("Unexpected token: ${lookahead?.type}")
}

private fun Parser.leadingNegativeNumberOrError(): NumericLiteral {
    val start = save()
    consume(Token.Dash::class)

    if (lookahead?.type is Token.Number) {
        val numberToken = consume(Token.Number::class)
        // A whole number such as -3 skips the follow-token check that -.5 must pass.
        return NumericLiteral(-numberToken.type.value)
    }

    if (lookahead?.type == Token.Dot) {
        consume(Token.Dot::class)

        if (lookahead?.type is Token.Number) {
            val numberToken = consume(Token.Number::class)

            if (isFollowingArithmeticOrTerminator()) {
                val value = "-0.${numberToken.raw}".toDouble()
                return NumericLiteral(value)
            }
        }
    }

    restore(start)
    throw IllegalArgumentException("Unexpected token: ${lookahead?.type}")
}

/**
 * A null lookahead is treated like end of input.
 */
private fun Parser.isFollowingArithmeticOrTerminator(): Boolean {
    return when (lookahead?.type) {
        is Token.Plus, is Token.Dash, is Token.Star, is Token.ForwardSlash,
        is Token.RightParenthesis, is Token.RightSquareBrace, is Token.RightCurlyBrace,
        is Token.Comma,
        Token.EOF, null -> true
        else -> false
    }
}
