/*
 * Closed set of lexical token kinds: literals that carry a value, identifiers, operator and
 * punctuation symbols, brackets grouped by shape, and markers for end of input and unrecognized
 * text. Because the hierarchies are sealed, a when over tokens can be checked for exhaustiveness.
 */
package wisdom

sealed interface Token {
    /**
     * Number, Text and Bool expose their typed value through this interface; Undefined does not
     * implement it and carries no value.
     */
    sealed interface Literal : Token {
        val value: Any
    }

    /**
     * Each bracket shape has its own sub-interface, so both sides of a pair share a type; for
     * example, LeftParenthesis and RightParenthesis are both Parenthesis.
     */
    sealed interface Bracket : Token {
        sealed interface Parenthesis : Bracket
        sealed interface CurlyBrace : Bracket
        sealed interface Square : Bracket
        sealed interface Angled : Bracket
    }

    data class Identifier(val name: String) : Token
    data class Number(override val value: Double) : Literal
    data class Text(override val value: String) : Literal
    data class Bool(override val value: Boolean) : Literal
    data object Undefined : Token

    data object Plus : Token
    data object Dash : Token
    data object Star : Token
    data object Equals : Token
    data object Colon : Token
    data object Exclamation : Token
    data object ForwardSlash : Token

    data object LeftParenthesis : Bracket.Parenthesis
    data object RightParenthesis : Bracket.Parenthesis
    data object LeftCurlyBrace : Bracket.CurlyBrace
    data object RightCurlyBrace : Bracket.CurlyBrace
    data object LeftAngledBrace : Bracket.Angled
    data object RightAngledBrace : Bracket.Angled
    data object LeftSquareBrace : Bracket.Square
    data object RightSquareBrace : Bracket.Square

    data object Comma : Token
    data object Dot : Token

    data object EOF : Token
    /**
     * Holds the raw text that matched no other token kind.
     */
    data class Unknown(val raw: String) : Token
}
