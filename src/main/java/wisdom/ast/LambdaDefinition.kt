/*
 * Lambda node holding parameter names and a single body expression.
 */
package wisdom.ast

data class LambdaDefinition(
    val args: List<String>,
    val body: Expression
) : Primitive
