/*
 * Both overloads reduce to the same formula, so a Calendar and a plain month and year give the
 * same page index.
 */
package com.example.vahta4

import java.util.Calendar

/** Month numbers: months since January 1970, with the zero-based Calendar.MONTH; "612" is January 2021. */
object DateController {
    fun GetMonthNumber(month: Int, year: Int): Int = (year - 1970) * 12 + month

    fun GetMonthNumber(calendar: Calendar): Int =
        GetMonthNumber(calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR))
}
