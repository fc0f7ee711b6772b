/*
 * One-token-lookahead parser over its own Lexer. parse resets the lexer, primes lookahead and
 * hands control to expression, which reads tokens through consume. save and restore rewind
 * lookahead and lexer together.
 */
package wisdom

import kotlin.reflect.KClass

import wisdom.ast.Node
import wisdom.parser.expressions.expression

@PublishedApi
internal class Parser {

    internal var lookahead: LexedToken<*>? = null
    internal val lexer = Lexer()

    fun parse(src: String): Node {
        lexer.initialize(src)
        lookahead = lexer.next()
        return expression()
    }

    fun <T : Token> consume(token: KClass<out T>): LexedToken<T> {
        val current = lookahead ?: error("Unexpected end of input")
        // Matches the exact token class, so Bool::class accepts both true and false; a mismatch
        // throws with the token's line and column.
        if (current.type::class != token) {
            throw IllegalArgumentException("${current.line}:${current.column}: Expected ${token.simpleName}" +
                    " but found ${current.type::class.simpleName}")
        }

        lookahead = lexer.next()

        @Suppress("UNCHECKED_CAST")
        return current as LexedToken<T>
    }

    fun save(): ParserState = ParserState(lookahead, lexer.save())

    fun restore(state: ParserState) {
        lookahead = state.next
        lexer.restore(state.lexer)
    }

    class ParserState(
        val next: LexedToken<*>?,
        val lexer: Lexer.LexerState
    )
}
