/*
 * Models binary operators as a sealed hierarchy. Arithmetic operators split into additive and
 * multiplicative groups, and comparisons form the logical group. The two extension functions below
 * turn lexer tokens into these operators.
 */
package wisdom.ast

import wisdom.Token

sealed interface Operator {
    sealed interface Mathematical : Operator {
        sealed interface Additive : Mathematical {
            data object Plus : Additive
            data object Minus : Additive
        }

        sealed interface Multiplicative : Mathematical {
            data object Times : Multiplicative
            data object Divide : Multiplicative
        }
    }

    sealed interface Logical : Operator {
        data object Equals : Logical
        data object NotEquals : Logical
        data object Lesser : Logical
        data object LessOrEqual : Logical
        data object Greater : Logical
        data object GreatOrEqual : Logical
    }
}

/**
 * Only Plus, Dash, Star and ForwardSlash map. Any other token throws IllegalArgumentException, so
 * callers must check the token before calling this.
 */
fun Token.toOperator(): Operator.Mathematical = when (this) {
    Token.Plus -> Operator.Mathematical.Additive.Plus
    Token.Dash -> Operator.Mathematical.Additive.Minus
    Token.Star -> Operator.Mathematical.Multiplicative.Times
    Token.ForwardSlash -> Operator.Mathematical.Multiplicative.Divide
    else -> throw IllegalArgumentException("Cannot convert $this to an operator")
}

/**
 * The when needs no else branch because it covers both angled brackets. withEquals picks the
 * inclusive form, so a left bracket with true gives LessOrEqual.
 */
fun Token.Bracket.Angled.toOperator(withEquals: Boolean): Operator.Logical = when (this) {
    Token.LeftAngledBrace -> if (withEquals) Operator.Logical.LessOrEqual else Operator.Logical.Lesser
    Token.RightAngledBrace -> if (withEquals) Operator.Logical.GreatOrEqual else Operator.Logical.Greater
}
