/*
 * Turns a source string into tokens one at a time, on each call to next. Its state is the input, a
 * cursor, and zero-based line and column counters; initialize resets all of them and must run
 * before next. save and restore snapshot and reinstate those counters, so a caller can rewind and
 * read the same tokens again.
 */
package wisdom

internal class Lexer {

    private var input: String = ""
    private var line: Int = 0
    private var column: Int = 0
    private var cursor: Int = 0

    fun initialize(src: String) {
        input = src
        line = 0
        column = 0
        cursor = 0
    }

    fun next(): LexedToken<*> {

        // Past the end, each call returns a new EOF token with empty raw text, so extra calls
        // after the end do not throw.
        if (cursor >= input.length) return LexedToken(line, column, "", Token.EOF)

        val char = input[cursor]

        // Handle whitespace with recursion
        if (char.isWhitespace()) {
            // A newline moves to the next line and resets the column; any other whitespace
            // advances the column by one.
            if (char == '\n') {
                line += 1
                column = 0
            } else {
                column += 1
            }
            cursor++
            return next()
        }

        // Try to match tokens
        val currentInput = input.substring(cursor)
        // Specs are tried in list order; the first whose pattern matches at the cursor and whose
        // transform returns non-null wins, while a null result moves on to later specs.
        for (spec in Grammar.specs) {
            val matchResult = Regex(spec.regex).find(currentInput)
            if (matchResult != null) {
                val token = spec.transform(matchResult.value)
                if (token != null) {
                    // Update cursor and advance column
                    cursor += matchResult.value.length
                    // The column is advanced before the token is built, so the recorded column is
                    // where the token ends: "abc" starting at column 0 is reported at column 3.
                    column += matchResult.value.length
                    return LexedToken(line, column, matchResult.value, token)
                }
            }
        }

        // No rule matched - unsupported token
        throw IllegalArgumentException("Unsupported token at line $line, column $column: ${currentInput.take(20)}")
    }

    fun save(): LexerState = LexerState(line, column, cursor)

    fun restore(state: LexerState) {
        line = state.line
        column = state.column
        cursor = state.cursor
    }

    class LexerState(
        val line: Int,
        val column: Int,
        val cursor: Int,
    )
}
