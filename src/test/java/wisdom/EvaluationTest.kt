/*
 * Runs single-source programs through the parser and evaluator to pin down the rules of the
 * expression language. It covers arithmetic, literals, comparison and equality, property access,
 * and the list functions that take lambdas. A source given as one string becomes the routine
 * "main". Several results are null rather than exceptions; these tests fix that behaviour. The
 * last test reaches the public helper types directly: tokens, the stack and the chained variable
 * scopes.
 */
package wisdom

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull
import kotlin.test.assertTrue
import wisdom.ast.NumericLiteral
import wisdom.ast.StringLiteral

class EvaluationTest {
    /**
     * No setup block is given, so only the built-in list functions are present.
     */
    private fun eval(source: String) = parse(source).call("main")

    @Test
    fun evaluatesArithmeticWithPrecedenceAndParentheses() {
        assertEquals(7.0, eval("1 + 2 * 3"))
        assertEquals(8.0, eval("10 - 4 / 2"))
        assertEquals(9.0, eval("(1 + 2) * 3"))
        assertEquals(2.0, eval("3-1"))
        // Division by zero gives null instead of infinity or an exception.
        assertNull(eval("10 / 0"))
    }

    @Test
    fun readsLiterals() {
        // Single, double and backtick quotes all make strings, and a number may start with a dot
        // or a minus.
        assertEquals(listOf("a", "b", "c", true, false, 0.5, -0.5), eval("['a', \"b\", `c`, true, false, .5, -.5]"))
        // `undefined` is its own value, distinct from null.
        assertEquals(UndefinedValue, eval("undefined"))
    }

    @Test
    fun compares() {
        // The lambda index comes back as an Int (see the map of indexes below), so `i == 0` being
        // true means equality compares an Int index with the Double literal by number.
        assertEquals(
            mapOf("lt" to true, "notLt" to false, "le" to true, "gt" to false, "ge" to true, "eq" to true, "ne" to false,
                "index" to listOf(true), "indexNe" to listOf(false)),
            eval("{lt: 2 < 3, notLt: 3 < 3, le: 3 <= 3, gt: 3 > 3, ge: 3 >= 3, eq: 'a' == 'a', ne: 1 != 1, " +
                "index: map([5], (x, i) => i == 0), indexNe: map([5], (x, i) => i != 0)}")
        )
    }

    @Test
    fun comparesUndefinedListsMapsAndNonNumbersByTheirRules() {
        // Two undefined values are equal, but undefined is not equal to an unbound name, which
        // resolves to null. Lists and maps compare unequal even with the same contents. A string
        // compared with a number is not less.
        assertEquals(
            mapOf("undef" to true, "undefNull" to false, "lists" to false, "listsNe" to true, "maps" to false, "text" to false),
            eval("{undef: undefined == undefined, undefNull: undefined == missing, lists: [1] == [1], listsNe: [1] != [1], maps: {a: 1} == {a: 1}, text: 'a' < 1}")
        )
    }

    @Test
    fun buildsArraysAndObjectsAndReadsProperties() {
        assertEquals(mapOf("a" to 1.0, "b" to 2.0), eval("{a: 1, \"b\": 2}"))
        // A numeric property such as `.1` indexes into a list.
        assertEquals(2.0, eval("{a: {b: [1, 2]}}.a.b.1"))
        // An index past the end gives null, as does a property read on a string.
        assertNull(eval("[1, 2].2"))
        assertEquals(listOf(3.0, true), eval("[1 + 2, 2 > 1]"))
        assertNull(eval("'text'.a"))
    }

    @Test
    fun runsListFunctionsWithLambdas() {
        assertEquals(listOf(2.0, 4.0), eval("map([1, 2], (x) => x * 2)"))
        // Both `=>` and `->` are accepted as lambda arrows.
        assertEquals(listOf(2.0, 3.0), eval("filter([1, 2, 3], (x) -> x > 1)"))
        assertEquals(6.0, eval("reduce([1, 2, 3], (acc, x) => acc + x, 0)"))
        assertEquals(listOf(1.0, 1.0, 2.0, 2.0), eval("flatMap([1, 2], (x) => [x, x])"))
        assertEquals(true, eval("some([1, 2], (x) => x > 1)"))
        // count returns an Int, not a Double.
        assertEquals(2, eval("count([1, 2, 3], (x) => x > 1)"))
        assertEquals(listOf(0, 1), eval("map(['a', 'b'], (x, i) => i)"))
        assertEquals(true, eval("some(['a', 'b'], (x, i) => i > 0)"))
        assertEquals(1, eval("count(['a', 'b'], (x, i) => i > 0)"))
    }

    @Test
    fun parsesOnSeveralThreadsAtOnce() {
        // Evaluates 2000 sources at once; a parallel stream keeps its input order, so a mismatch
        // means parsing or evaluation broke under concurrency.
        val doubled = (1..2000).toList().parallelStream().map { eval("$it * 2") }.toList()
        assertEquals((1..2000).map { it * 2.0 }, doubled)
    }

    @Test
    fun reduceWithoutLambdaJoinsAndFlatMapNeedsLists() {
        // Without a lambda, reduce joins the elements as text.
        assertEquals("ab", eval("reduce(['a', 'b'])"))
        // flatMap needs every lambda result to be a list, so plain numbers give null.
        assertNull(eval("flatMap([1, 2], (x) => x)"))
    }

    @Test
    fun refusesReservedWords() {
        // `self` evaluates to undefined, but using `this` as a lambda parameter makes parsing fail
        // and return null.
        assertEquals(UndefinedValue, eval("self"))
        assertNull(parse("f" to "map([1], (this) => 1)"))
    }

    @Test
    fun publicHelpers() {
        // Only number and text tokens turn into literals; any other token throws
        // IllegalArgumentException.
        assertEquals(NumericLiteral(2.0), Token.Number(2.0).toLiteral())
        assertEquals(StringLiteral("a"), Token.Text("a").toLiteral())
        assertFailsWith<IllegalArgumentException> { Token.Comma.toLiteral() }

        // The stack is last-in, first-out, and popping an empty one throws.
        val stack = Stack<Int>()
        stack.push(1)
        stack.push(2)
        assertEquals(2, stack.pop())
        assertEquals(1, stack.pop())
        assertFailsWith<NoSuchElementException> { stack.pop() }

        // Lookup falls back to the parent scope. On failure, the message ends with the known names
        // listed from the innermost scope outward.
        val global = VariableEvaluationEnvironment(null).apply { put("a", 1) }
        val scope = VariableEvaluationEnvironment(global).apply { put("b", 2) }
        assertEquals(1, scope.resolve("a"))
        val error = assertFailsWith<IllegalArgumentException> { scope.resolve("c") }
        assertTrue(error.message!!.endsWith("b, a"))
    }
}
