/*
 * Checks the date functions of the standard library by running small programs whose routines are
 * named after the values they hold. Dates are taken apart with year, month and day, which come
 * back as Doubles, and are compared or subtracted as plain numbers.
 */
package wisdom

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class DateTest {
    /**
     * Parses name-to-source pairs into routines and runs "main" with every standard function
     * included; the `!!` is needed because parsing pairs gives null when any routine fails to
     * parse.
     */
    private fun eval(vararg routines: Pair<String, String>) =
        parse(*routines)!!.call("main") { include(wisdom.std.all()) }

    /**
     * Binds the expression to routine "d" so that "main" can read it three times and return its
     * parts as a list.
     */
    private fun dayOf(expression: String) =
        eval("d" to expression, "main" to "[year(d), month(d), day(d)]")

    @Test
    fun buildsAndReadsDates() {
        assertEquals(listOf(2024.0, 1.0, 31.0), dayOf("date(2024, 1, 31)"))
        assertEquals(true, eval("main" to "now() > date(2026, 1, 1)"))
        // An out-of-range month gives null rather than throwing.
        assertNull(eval("main" to "date(2024, 13, 1)"))
    }

    @Test
    fun addsAndSubtractsEachUnit() {
        // Adding or subtracting months keeps the day when it fits; when it doesn't, the day drops
        // to the last day of the target month, so the 31st lands on the 29th in a leap-year
        // February.
        assertEquals(listOf(2024.0, 2.0, 29.0), dayOf("dateAdd(date(2024, 1, 31), 1, 'months')"))
        assertEquals(listOf(2024.0, 2.0, 29.0), dayOf("dateSubtract(date(2024, 3, 31), 1, 'months')"))
        assertEquals(listOf(2025.0, 1.0, 31.0), dayOf("dateAdd(date(2024, 1, 31), 1, 'years')"))
        assertEquals(listOf(2023.0, 1.0, 31.0), dayOf("dateSubtract(date(2024, 1, 31), 1, 'years')"))
        assertEquals(listOf(2024.0, 2.0, 14.0), dayOf("dateAdd(date(2024, 1, 31), 2, 'weeks')"))
        assertEquals(listOf(2024.0, 1.0, 17.0), dayOf("dateSubtract(date(2024, 1, 31), 2, 'weeks')"))
        assertEquals(listOf(2024.0, 2.0, 1.0), dayOf("dateAdd(date(2024, 1, 31), 1, 'days')"))
        assertEquals(listOf(2023.0, 12.0, 31.0), dayOf("dateSubtract(date(2024, 1, 1), 1, 'days')"))
        // The test expects date() to start at the beginning of its day: 24 hours reaches the next
        // day, and one hour back reaches the previous one.
        assertEquals(listOf(2024.0, 2.0, 1.0), dayOf("dateAdd(date(2024, 1, 31), 24, 'hours')"))
        assertEquals(listOf(2024.0, 1.0, 30.0), dayOf("dateSubtract(date(2024, 1, 31), 1, 'hours')"))
        // Subtracting two dates gives milliseconds, so one minute is 60000 and one second is 1000,
        // negative when going back.
        assertEquals(
            listOf(60000.0, 1000.0, -60000.0, -1000.0),
            eval(
                "d" to "date(2024, 1, 31)",
                "m" to "dateAdd(d, 1, 'minutes') - d", "s" to "dateAdd(d, 1, 'seconds') - d",
                "mb" to "dateSubtract(d, 1, 'minutes') - d", "sb" to "dateSubtract(d, 1, 'seconds') - d",
                "main" to "[m, s, mb, sb]",
            )
        )
    }
}
