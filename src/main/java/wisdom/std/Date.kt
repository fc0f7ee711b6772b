/*
 * Registers date functions that take and return timestamps as epoch milliseconds, read in the
 * system default time zone. "year", "month" and "day" split a timestamp into calendar fields
 * returned as Double. "now" and "date" produce timestamps, and "dateAdd" and "dateSubtract" shift
 * a timestamp by a named unit. Most of these functions return null rather than fail when a
 * required argument is missing or has the wrong type. Their results depend on the zone the process
 * runs in.
 */
package wisdom.std

import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlinx.datetime.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.format.byUnicodePattern
import kotlinx.datetime.minus
import kotlinx.datetime.plus
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime
import wisdom.ResolutionResource
import wisdom.resolutionResource

public val date: ResolutionResource = resolutionResource {
    function("year") { args ->
        val timestamp = args.getOrNull(0)
        // Accepts a Long, any other Number (truncated, so 1500.9 becomes 1500) or a numeric
        // string; anything else, or a string that does not parse, makes the function return null.
        val unixTimestamp = when (timestamp) {
            is Long -> timestamp
            is Number -> timestamp.toLong()
            is String -> timestamp.toLongOrNull()
            else -> null
        } ?: return@function null

        // The year is taken in the local zone, so an instant close to a year boundary can give
        // different years on machines in different zones.
        Instant.fromEpochMilliseconds(unixTimestamp)
            .toLocalDateTime(TimeZone.currentSystemDefault())
            .year
            .toDouble()
    }

    function("month") { args ->
        val timestamp = args.getOrNull(0)
        val unixTimestamp = when (timestamp) {
            is Long -> timestamp
            is Number -> timestamp.toLong()
            is String -> timestamp.toLongOrNull()
            else -> null
        } ?: return@function null

        // Months are numbered from 1 to 12, not from 0.
        Instant.fromEpochMilliseconds(unixTimestamp)
            .toLocalDateTime(TimeZone.currentSystemDefault())
            .monthNumber
            .toDouble()
    }

    function("day") { args ->
        val timestamp = args.getOrNull(0)
        val unixTimestamp = when (timestamp) {
            is Long -> timestamp
            is Number -> timestamp.toLong()
            is String -> timestamp.toLongOrNull()
            else -> null
        } ?: return@function null

        Instant.fromEpochMilliseconds(unixTimestamp)
            .toLocalDateTime(TimeZone.currentSystemDefault())
            .dayOfMonth
            .toDouble()
    }

    // Returns a Long of epoch milliseconds, while year, month and day return Doubles.
    function("now") { _ ->
        Clock.System.now().toEpochMilliseconds()
    }

    // Builds local midnight of the given year, month and day; each argument goes through asInt, so
    // a Long or Float argument gives null.
    function("date") { args ->
        val year = args.getOrNull(0)?.asInt() ?: return@function null
        val month = args.getOrNull(1)?.asInt() ?: return@function null
        val day = args.getOrNull(2)?.asInt() ?: return@function null

        // An out-of-range field, such as month 13 or day 31 in a 30-day month, makes the
        // LocalDateTime constructor throw, and that is turned into null.
        try {
            LocalDateTime(year, month, day, 0, 0, 0, 0)
                .toInstant(TimeZone.currentSystemDefault())
                .toEpochMilliseconds()
        } catch (e: Exception) {
            null
        }
    }

    function("dateAdd") { args ->
        val timestamp = args.getOrNull(0) as? Number ?: return@function null
        // The amount is truncated to Int, so an amount of 1.5 with "days" adds one day.
        val amount = args.getOrNull(1) as? Number ?: return@function null
        val unit = args.getOrNull(2) as? String ?: return@function null

        val datetime = Instant.fromEpochMilliseconds(timestamp.toLong())
            .toLocalDateTime(TimeZone.currentSystemDefault())

        // Years, months, weeks and days shift the local date and keep the wall-clock time. Hours,
        // minutes and seconds shift the instant, so 24 hours and 1 day can differ across a
        // daylight-saving change. An unknown unit leaves the time unchanged.
        val resultDateTime = when (unit.lowercase()) {
            "years" -> datetime.date
                .plus(amount.toInt(), DateTimeUnit.YEAR)
                .let { date ->
                    LocalDateTime(date, datetime.time)
                }

            "months" -> datetime.date
                .plus(amount.toInt(), DateTimeUnit.MONTH)
                .let { date ->
                    LocalDateTime(date, datetime.time)
                }

            "weeks" -> datetime.date
                .plus(amount.toInt(), DateTimeUnit.WEEK)
                .let { date ->
                    LocalDateTime(date, datetime.time)
                }

            "days" -> datetime.date
                .plus(amount.toInt(), DateTimeUnit.DAY)
                .let { date ->
                    LocalDateTime(date, datetime.time)
                }

            "hours" -> datetime.toInstant(TimeZone.currentSystemDefault())
                .plus(amount.toInt().hours).toLocalDateTime(TimeZone.currentSystemDefault())

            "minutes" -> datetime.toInstant(TimeZone.currentSystemDefault())
                .plus(amount.toInt().minutes).toLocalDateTime(TimeZone.currentSystemDefault())

            "seconds" -> datetime.toInstant(TimeZone.currentSystemDefault())
                .plus(amount.toInt().seconds).toLocalDateTime(TimeZone.currentSystemDefault())

            else -> datetime
        }

        // The local result is turned back into an instant in the same zone; a wall-clock time that
        // does not exist there is adjusted by that conversion.
        resultDateTime.toInstant(TimeZone.currentSystemDefault()).toEpochMilliseconds()
    }

    // Mirrors dateAdd with the same units, truncation and fallbacks, but moves the timestamp
    // backwards.
    function("dateSubtract") { args ->
        val timestamp = args.getOrNull(0) as? Number ?: return@function null
        val amount = args.getOrNull(1) as? Number ?: return@function null
        val unit = args.getOrNull(2) as? String ?: return@function null

        val datetime = Instant.fromEpochMilliseconds(timestamp.toLong())
            .toLocalDateTime(TimeZone.currentSystemDefault())

        val resultDateTime = when (unit.lowercase()) {
            "years" -> datetime.date.minus(amount.toInt(), DateTimeUnit.YEAR)
                .let {
                    LocalDateTime(it, datetime.time)
                }

            "months" -> datetime.date.minus(amount.toInt(), DateTimeUnit.MONTH)
                .let {
                    LocalDateTime(it, datetime.time)
                }

            "weeks" -> datetime.date.minus(amount.toInt(), DateTimeUnit.WEEK)
                .let {
                    LocalDateTime(it, datetime.time)
                }

            "days" -> datetime.date.minus(amount.toInt(), DateTimeUnit.DAY)
                .let {
                    LocalDateTime(it, datetime.time)
                }

            "hours" -> datetime.toInstant(TimeZone.currentSystemDefault())
                .minus(amount.toInt().hours).toLocalDateTime(TimeZone.currentSystemDefault())

            "minutes" -> datetime.toInstant(TimeZone.currentSystemDefault())
                .minus(amount.toInt().minutes).toLocalDateTime(TimeZone.currentSystemDefault())

            "seconds" -> datetime.toInstant(TimeZone.currentSystemDefault())
                .minus(amount.toInt().seconds).toLocalDateTime(TimeZone.currentSystemDefault())

            else -> datetime
        }

        resultDateTime.toInstant(TimeZone.currentSystemDefault()).toEpochMilliseconds()
    }

}

private fun LocalDateTime.formatDateTime(dateFormat: String): String {
    return LocalDateTime.Format { byUnicodePattern(dateFormat) }.format(this)
}

/**
 * Doubles are truncated toward zero, and strings must parse as whole numbers, so "5.0" gives null;
 * any other type also gives null.
 */
private fun Any?.asInt() = when (this) {
    is Int -> this
    is String -> this.toIntOrNull()
    is Double -> this.toInt()
    else -> null
}
