/*
 * Literal node whose value defaults to UndefinedValue when no argument is given.
 */
package wisdom.ast

import wisdom.UndefinedValue

data class UndefinedLiteral(override val value: Any = UndefinedValue) : Literal
