/*
 * Object literal node keeping properties in a list, so duplicate keys are allowed.
 */
package wisdom.ast

data class ObjectPrimitive(val properties: List<ObjectProperty>) : Primitive
