/*
 * Reserved identifier words; the lambda set drops "index", so lambda parameters may use it.
 */
package wisdom.parser

internal val reserved = listOf(
    "true",
    "false",
    "checked",
    "unchecked",
    "enabled",
    "disabled",
    "on",
    "off",
    "yes",
    "no",
    "current",
    "self",
    "this",
    "index"
)

internal val lambdaReserved = reserved - listOf("index")
