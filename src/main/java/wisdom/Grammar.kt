/*
 * Lists the ordered token rules that the lexer tries against the unread input. Each rule pairs a
 * start-anchored regular expression with a transform that builds a Token from the matched text, or
 * returns null to reject it. Order decides ties: keywords precede identifiers, so "true" becomes a
 * Bool while "trueish" fails the word-boundary check and falls through to Identifier.
 */
package wisdom

internal object Grammar {

    /**
     * A number takes a fraction only when digits follow the dot, so "3.5" is one Number but "3."
     * lexes as Number then Dot; quoted text has its quotes stripped and no escapes.
     */
    val specs: List<Spec> = listOf(

        // Whitespace
        Spec("^\\s+") { null },

        // Literals
        Spec("^\\d+(\\.\\d+)?") { Token.Number(it.toDouble()) },
        Spec("^\"[^\"]*\"") { Token.Text(it.substring(1, it.length - 1)) },
        Spec("^'[^']*'") { Token.Text(it.substring(1, it.length - 1)) },
        Spec("^`[^`]*`") { Token.Text(it.substring(1, it.length - 1)) },

        // Operators and Symbols
        Spec("^\\+") { Token.Plus },
        Spec("^\\-") { Token.Dash },
        Spec("^\\*") { Token.Star },
        Spec("^\\/") { Token.ForwardSlash },
        Spec("^\\(") { Token.LeftParenthesis },
        Spec("^\\)") { Token.RightParenthesis },
        Spec("^\\{") { Token.LeftCurlyBrace },
        Spec("^\\}") { Token.RightCurlyBrace },
        Spec("^\\<") { Token.LeftAngledBrace },
        Spec("^\\>") { Token.RightAngledBrace },
        Spec("^\\[") { Token.LeftSquareBrace },
        Spec("^\\]") { Token.RightSquareBrace },
        Spec("^=") { Token.Equals },
        Spec("^:") { Token.Colon },
        Spec("^!") { Token.Exclamation },
        Spec("^,") { Token.Comma },
        Spec("^\\.") { Token.Dot },

        // Reserved keywords
        Spec("^true\\b") { Token.Bool(true) },
        Spec("^false\\b") { Token.Bool(false) },
        Spec("^undefined\\b") { Token.Undefined },

        // Identifiers (must come after keywords)
        Spec("^[a-zA-Z_][a-zA-Z0-9_]*") { Token.Identifier(it) },
    )

    /**
     * Holds the pattern as a string, which the lexer compiles again on each attempt, and the
     * transform applied to the whole matched text.
     */
    internal class Spec(val regex: String, val transform: (String) -> Token?)
}
