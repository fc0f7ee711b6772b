package wisdom

/**
 * Marker type that signifies that the underlying value has not been defined yet
 */
object UndefinedValue
