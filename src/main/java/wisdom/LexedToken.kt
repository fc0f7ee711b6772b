/*
 * Records a token's raw text and kind with the lexer's line and column counters as they stood
 * after consuming it.
 */
package wisdom

internal data class LexedToken<out T : Token>(
    val line: Int,
    val column: Int,
    val raw: String,
    val type: T,
)
