/*
 * Expression node that names a variable by its identifier string.
 */
package wisdom.ast

data class VariableReference(val identifier: String) : Expression
