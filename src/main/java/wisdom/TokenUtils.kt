/*
 * Converts literal tokens into AST literal nodes.
 */
package wisdom

import wisdom.ast.Literal
import wisdom.ast.NumericLiteral
import wisdom.ast.StringLiteral

/**
 * Only Number and Text convert; Bool and every other token throw IllegalArgumentException.
 */
fun Token.toLiteral(): Literal = when (this) {
    is Token.Number -> NumericLiteral(value = value)
    is Token.Text -> StringLiteral(value = value)
    else -> throw IllegalArgumentException("Cannot convert $this to a literal")
}
