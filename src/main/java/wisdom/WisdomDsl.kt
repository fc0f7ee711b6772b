/*
 * Through DslMarker, nested DSL lambdas cannot implicitly use outer receivers marked with this
 * annotation.
 */
package wisdom

@DslMarker
annotation class WisdomDsl
