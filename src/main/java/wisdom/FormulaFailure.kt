/*
 * Declares a memberless internal singleton that public inline functions may reference through
 * @PublishedApi.
 */
package wisdom

@PublishedApi
internal object FormulaFailure
