/*
 * Sealed node kind for anything that can stand as an expression.
 */
package wisdom.ast

sealed interface Expression : Node
