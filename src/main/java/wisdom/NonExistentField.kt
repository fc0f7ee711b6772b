/*
 * Declares a stateless internal singleton whose only property is its own identity.
 */
package wisdom

internal object NonExistentField
