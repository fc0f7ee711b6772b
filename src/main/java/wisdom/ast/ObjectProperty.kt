/*
 * Key and unevaluated value pair inside an object literal, not itself a Node.
 */
package wisdom.ast

data class ObjectProperty(val key: String, val value: Expression)
