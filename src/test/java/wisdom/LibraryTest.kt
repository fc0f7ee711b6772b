/*
 * Runs routines against host-supplied data, functions and callbacks, and checks how failures turn
 * into null. The getter answers names the program doesn't define, and onComputed sees each name
 * that was resolved that way.
 */
package wisdom

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull

class LibraryTest {
    /**
     * Host values reached only through the getter.
     */
    private val data = mapOf("price" to 2.0, "qty" to 3.0)

    @Test
    fun usesHostDataFunctionsAndHandlers() {
        val computed = mutableMapOf<String, Any?>()
        val helpers = resolutionResource { function("double") { (it[0] as Double) * 2 } }

        // `missing` resolves to null, and the sum still comes to 12 (2 doubled is 4, times 3), so
        // adding null leaves the number unchanged.
        val result = parse("double(price) * qty + missing").call("main") {
            include(helpers)
            getter { data[it] }
            onComputed { name, value -> computed[name] = value }
        }

        assertEquals(12.0, result)
        // Only getter-resolved names are reported, including the one that came back null; the host
        // function "double" is not.
        assertEquals(mapOf<String, Any?>("price" to 2.0, "qty" to 3.0, "missing" to null), computed)
        // A resource may also be passed directly instead of through a setup block.
        assertEquals(6.0, parse("price * qty").call("main", resolutionResource { getter { data[it] } }))
        assertNull(parse("missing").call("main"))
    }

    @Test
    fun routinesReadEachOther() {
        // Routines read each other by name: total is 2 times 3, or 6, and withTax is 6 times 1.5,
        // or 9.
        val library = parse("total" to "price * qty", "withTax" to "total * 1.5")!!
        assertEquals(9.0, library.call("withTax") { getter { data[it] } })
        assertEquals(2.0, parse(mapOf("one" to "1", "two" to "one + one"))!!.call("two"))
        assertEquals("0.0.1", parse("VERSION").call("main"))
    }

    @Test
    fun stopsRecursionAndFailuresWithNull() {
        // Routines that read each other in a cycle give null instead of recursing without end.
        assertNull(parse("a" to "b", "b" to "a")!!.call("a"))
        // A syntax error makes parse return null, while asking for an unknown routine throws.
        assertNull(parse("a" to "1 +"))
        assertFailsWith<IllegalArgumentException> { parse("1").call("other") }
        // An exception thrown inside a host function becomes a null result.
        assertNull(parse("boom()").call("main") { function("boom") { error("boom") } })
    }
}
