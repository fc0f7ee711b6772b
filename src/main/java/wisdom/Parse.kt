/*
 * Public entry points that parse source text into a Program or Library, creating a new Parser for
 * each source.
 */
package wisdom

import wisdom.ast.Library
import wisdom.ast.Program

@PublishedApi
internal val parser: Parser
    get() = Parser()

fun parse(input: String): Program {
    return Program(mapOf("main" to parser.parse(input)))
}

/**
 * Any exception while parsing any entry makes the whole result null instead of propagating.
 */
inline fun parse(codes: Map<String, String>): Library? {
    return try {
        Library(codes.mapValues { parser.parse(it.value) })
    } catch (e: Exception) {
        null
    }
}

inline fun parse(vararg codes: Pair<String, String>): Library? {
    return parse(codes.toMap())
}
