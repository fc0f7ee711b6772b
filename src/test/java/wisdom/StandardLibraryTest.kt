/*
 * Checks the standard library's logic, math, string and list functions through one program that
 * builds a map of results. It also pins down how they treat arguments: lists are flattened,
 * numeric strings are read as numbers, and missing or ill-typed arguments give null.
 */
package wisdom

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class StandardLibraryTest {
    /**
     * Every standard function is included; "main" is the only routine.
     */
    private fun eval(source: String) = parse(source).call("main") { include(wisdom.std.all()) }

    @Test
    fun providesCoreLogicMathStringAndArrayFunctions() {
        // and treats 0 as false, and or treats a non-empty string as true. max, min and sum
        // flatten list arguments and read '2' as a number. round takes a number of decimal places,
        // contains ignores case, and length and countIf return Ints.
        assertEquals(
            mapOf(
                "empty" to true, "concat" to "ab",
                "if" to "no", "and" to false, "or" to true, "not" to false,
                "abs" to 2.0, "max" to 3.0, "min" to 2.0, "sum" to 6.0, "sub" to 3.0, "pow" to 8.0,
                "round" to 1.26, "ceil" to 2.0, "floor" to 1.0, "mod" to 1.0, "sqrt" to 3.0,
                "contains" to true, "upper" to "A", "lower" to "b", "toNumber" to 4.5,
                "length" to 2, "countIf" to 2,
            ),
            eval(
                "{empty: empty(''), concat: concat('a', 'b'), " +
                    "if: if(1 > 2, 'yes', 'no'), and: and(true, 0), or: or(false, 'x'), not: not(true), " +
                    "abs: abs(-2), max: max(1, [3, 2]), min: min(4, '2'), sum: sum(1, [2, 3]), sub: sub(5, 2), " +
                    "pow: pow(2, 3), round: round(1.256, 2), ceil: ceil(1.2), floor: floor(1.8), mod: mod(7, 3), " +
                    "sqrt: sqrt(9), contains: contains('Hello', 'ELL'), upper: upper('a'), lower: lower('B'), " +
                    "toNumber: toNumber('4.5'), length: length([1, 2]), countIf: countIf([1, 2, 1], 1)}"
            )
        )
    }

    @Test
    fun givesNullOnArgumentsThatDoNotFit() {
        // if needs a real boolean condition; a string gives null.
        assertNull(eval("if('x', 1, 2)"))
        assertNull(eval("pow('a', 2)"))
        assertNull(eval("countIf([1])"))
        // Missing arguments give null for most functions, but contains with one argument gives
        // false.
        assertEquals(
            mapOf("round" to null, "pow" to null, "mod" to null, "floor" to null, "contains" to false, "ok" to 1.0),
            eval("{round: round(1.5), pow: pow(2), mod: mod(7), floor: floor(), contains: contains('a'), ok: 1}")
        )
    }
}
