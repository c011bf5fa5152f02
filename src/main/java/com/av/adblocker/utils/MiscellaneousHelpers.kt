/*
 * Stateless helpers for checks against the current clock, start-of-day timestamps, email syntax,
 * and turning counters into short display strings. Both elapsed-time checks read the current epoch
 * milliseconds once. They reject start points in the future and spans below one with
 * IllegalArgumentException, and the day check converts through daysToMilliseconds. Both formatters
 * sort a count into one of several fixed ranges and divide it by that range's divisor before
 * formatting.
 */
package com.av.adblocker.utils

import android.util.Patterns
import java.text.DecimalFormat
import java.text.NumberFormat
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.Locale

object MiscellaneousHelpers
{
    //=============================================================================================
    fun getCurrentDateTimeAsMillisSinceEpoch()
    = Instant.now().toEpochMilli()

    //=============================================================================================
    fun timeToNowNumDaysHavePassed(pastTimePointInMillis: Long,
                                   numDays: Int): Boolean {
        // Read once, so the validation and the final comparison use the same instant.
        val currTimeInMillis = getCurrentDateTimeAsMillisSinceEpoch()
        if (pastTimePointInMillis > currTimeInMillis) {
            throw IllegalArgumentException("time point passed should be in the past")
        }

        if (numDays < 1) {
            throw IllegalArgumentException("number of days passed should be a positive number")
        }

        val newTimePoint = pastTimePointInMillis + daysToMilliseconds(numDays = numDays)
        // The comparison is strict: with numDays 2, a start point exactly 2 days before now gives
        // false, and one 2 days and 1 ms before now gives true.
        return newTimePoint < currTimeInMillis
    }

    //=============================================================================================
    fun timeToNowNumMinsHavePassed(pastTimePointInMillis: Long,
                                   numMins: Int): Boolean {
        val currTimeInMillis = getCurrentDateTimeAsMillisSinceEpoch()
        if (pastTimePointInMillis > currTimeInMillis) {
            throw IllegalArgumentException("time point passed should be in the past")
        }

        if (numMins < 1) {
            throw IllegalArgumentException("number of minutes passed should be a positive number")
        }

        // 60_000 ms per minute, so numMins 5 gives 300_000 ms added to the start point.
        val minTimeInMillis = numMins * 60_000 // milliseconds
        val newTimePoint = pastTimePointInMillis.plus(minTimeInMillis)
        return newTimePoint < currTimeInMillis
    }

    //=============================================================================================
    fun getDurationInMillisFromEpochToUtcMidnightOrLocalMidnight(
        toUtcMidnightAsOpposedToLocalTimeZoneMidnight: Boolean = true,
        timeZoneID: ZoneId = ZoneId.systemDefault()): Long {

        // The calendar date and the start-of-day instant are both taken in the chosen zone.
        val zone = if (toUtcMidnightAsOpposedToLocalTimeZoneMidnight) {
            ZoneId.of("UTC")
        } else timeZoneID

        // Midnight at the start of today in the chosen zone, as epoch milliseconds; with UTC, any
        // instant on a given UTC day yields that day's 00:00 UTC.
        return LocalDate.now(zone)
            .atStartOfDay(zone)
            .toInstant().toEpochMilli()
    }

    //=============================================================================================
    // Extra 50kb saved when we block a Web request and
    // extra 100kb saved when we block a Dns request.
    fun aggregateDataSavedAndFormat(
        totalWebRequestsBlocked: Long,
        totalDnsRequestsBlocked: Long): String {
        val kbInMb = 1024
        val mbInGb = 1024 * 1024
        val gbInTb = mbInGb * 1024
        val webReqBlockBytes = 50
        val dnsReqBlockBytes = 100

        // Long arithmetic, because the totals are Long; 10 web and 5 DNS blocks give 50*10 + 100*5
        // = 1000.
        val dataSavedAsNumBytes =
            (dnsReqBlockBytes*totalDnsRequestsBlocked +
                    webReqBlockBytes*totalWebRequestsBlocked)

        var dataToDisplay: Float
        val dataSavedUnits: String
        // bytes
        if (dataSavedAsNumBytes in 0..<kbInMb) {
            dataToDisplay = dataSavedAsNumBytes.toFloat()
            dataSavedUnits = "KB"
        }
        // kbs
        else if (dataSavedAsNumBytes in kbInMb..<mbInGb) {
            dataToDisplay = dataSavedAsNumBytes.toFloat() / kbInMb.toFloat()
            dataSavedUnits = "MB"
        }
        // mbs
        else if (dataSavedAsNumBytes in mbInGb..<gbInTb) {
            dataToDisplay = dataSavedAsNumBytes.toFloat() / mbInGb.toFloat()
            dataSavedUnits = "GB"
        }
        // gbs
        else {
            dataToDisplay = dataSavedAsNumBytes.toFloat() / gbInTb.toFloat()
            dataSavedUnits = "TB"
        }

        // The pattern prints at most two decimals and drops trailing zeros, so 2.5 prints as "2.5"
        // and 2.0 prints as "2".
        val df = DecimalFormat("######.##")
        return "${df.format(dataToDisplay)} $dataSavedUnits"
    }

    //=============================================================================================
    // common suffixes: k = thousand, m = million, b = billion, t = trillion,
    // q = quadrillion
    @Throws(Exception::class)
    fun formatTheNumberSuitablyForDisplay(numberToFormat: Long): String {
        if (numberToFormat < 0) throw Exception(
            "Only positive numbers are supported by " +
                    "'formatTheNumberSuitablyForDisplay' method")

        // The English-locale instance is cast to DecimalFormat so applyPattern can be used, which
        // keeps the comma grouping whatever the device locale is.
        val numFormat = NumberFormat.getNumberInstance(Locale.ENGLISH)

        val decimalFormat = numFormat as DecimalFormat

        if (numberToFormat in 0..<100_000) {
            // we should have , as thousand separator for the five digit numbers
            if ("$numberToFormat".length == 5) {
                decimalFormat.applyPattern(",###")
                return decimalFormat.format(numberToFormat)
            } else {
                return "$numberToFormat"
            }
        } else if (numberToFormat in 100_000..< 1_000_000) {
            // Integer division truncates, so 999_999 shows as "999 k".
            return "${(numberToFormat / 1_000).toString()} k"
        } else if (numberToFormat in 1_000_000..< 1_000_000_000) {
            // Float division keeps one decimal: 1_500_000 shows as "1.5 m".
            decimalFormat.applyPattern("#.# m")
            return decimalFormat.format(numberToFormat / 1_000_000f)
        } else if (numberToFormat in 1_000_000_000..< 1_000_000_000_000) {
            decimalFormat.applyPattern("#.# b")
            return decimalFormat.format(numberToFormat / 1_000_000_000f)
        } else if (numberToFormat in 1_000_000_000_000..< 1_000_000_000_000_000) {
            decimalFormat.applyPattern("#.# t")
            return decimalFormat.format(numberToFormat / 1_000_000_000_000f)
        } else {
            // Reached for values of 10^15 and above, up to Long.MAX_VALUE.
            decimalFormat.applyPattern("#.# q")
            return decimalFormat.format(numberToFormat / 1_000_000_000_000_000f)
        }
    }

    //=============================================================================================
    fun isEmailValid(email: String): Boolean = !email.isEmpty() &&
            email.contains('@') &&
            Patterns.EMAIL_ADDRESS.matcher(email).matches()

    //=============================================================================================
    fun daysToMilliseconds(numDays: Int): Long {
        val secondsInOneMinute = 60
        val minutesInOneHour = 60
        val hoursInOneDay = 24
        val millisecondsInOneSecond = 1000

        val secondsInOneDay = secondsInOneMinute * minutesInOneHour * hoursInOneDay
        val millisecondsInOneDay = secondsInOneDay * millisecondsInOneSecond
        // numDays is widened to Long before multiplying by 86_400_000, so large day counts
        // multiply in Long arithmetic.
        return millisecondsInOneDay * numDays.toLong()
    }
}
