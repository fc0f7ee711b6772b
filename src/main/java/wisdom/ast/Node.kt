/*
 * Sealed marker type at the root of all syntax tree nodes.
 */
package wisdom.ast

sealed interface Node
