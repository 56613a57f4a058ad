/*
 * Formats and parses dates with SimpleDateFormat in three patterns: a timestamp with a T
 * separator, a date only, and a space-separated timestamp. Each call builds its own formatter, so
 * no formatter instance is shared between threads.
 */
package com.lormeren.analyticsbroker.utils

import android.annotation.SuppressLint
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

internal object DateUtils {

    private const val pattern = "yyyy-MM-dd'T'HH:mm:ss"
    private const val patternDate = "yyyy-MM-dd"
    private const val dateTimestampPattern = "yyyy-MM-dd HH:mm:ss"

    @SuppressLint("SimpleDateFormat")
    fun registerTimeStamp(): String {
        // Locale.US keeps the digits and separators in ASCII whatever the device locale is.
        val dateFormat = SimpleDateFormat(pattern, Locale.US)
        return dateFormat.format(Date())
    }

    /**
     * Compares the two dates. If dateSave is later than dateAction, the value will be true.
     * */
    @Throws(ParseException::class)
    fun updateDateCount(dateAction: String, dateSave: String): Boolean {
        // Only the yyyy-MM-dd part is read, so both dates fall at midnight in the default zone.
        // Because after is strict, the same day on both sides gives false.
        val dateFormat = SimpleDateFormat(patternDate, Locale.getDefault())
        val calendarDateAction: Calendar = Calendar.getInstance()
        val calendarDateCount: Calendar = Calendar.getInstance()
        // parse throws ParseException when the text does not start with the pattern; text left
        // over after the date is ignored.
        val dateActionDate: Date = dateFormat.parse(dateAction)
        val dateCountDate: Date = dateFormat.parse(dateSave)
        calendarDateAction.time = dateActionDate
        calendarDateCount.time = dateCountDate
        return calendarDateCount.after(calendarDateAction)
    }

    @SuppressLint("SimpleDateFormat")
    fun dateNowAction(): String {
        val dateFormat = SimpleDateFormat(patternDate, Locale.getDefault())
        return dateFormat.format(Date())
    }

    fun getDateNowParam(): String {
        // With no locale argument, the device's default locale and time zone are used.
        val dateNow = SimpleDateFormat(dateTimestampPattern).format(Date())
        return dateNow.replace("-0300", "").replace("T", " ")
    }

    /**
     * Parses the format that getDateNowParam and getDateAsString produce, in the default time
     * zone.
     */
    fun getConvertStringDateSessionDate(value: String): Date {
        return SimpleDateFormat(dateTimestampPattern).parse(value)
    }

    fun getDateAsString(date: Date): String {
        return SimpleDateFormat(dateTimestampPattern).format(date)
            .replace("-0300", "")
            .replace("T", " ")
    }
}
