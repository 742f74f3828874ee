/*
 * Checks the month page for January 2021 through the real activity: how brigade schedules rotate,
 * the default day marks with notes and corrections, and the notes and statistics text. Settings
 * are seeded straight into SharedPreferences before launch. The page is then read through the
 * shared helpers in Pages.kt.
 */
package com.example.vahta4.ui.main

import android.widget.Spinner
import com.example.vahta4.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The month pages, on January 2021 (month number 612, from Friday the 1st). */
@RunWith(RobolectricTestRunner::class)
class MonthPageTest {
    /**
     * Setting the current item after launch makes page 612 the resumed fragment that page()
     * returns.
     */
    private fun launchOnJanuary2021() = launch(NOWHERE).also { MainActivity.viewPager.currentItem = 612 }

    @Test
    fun brigadesFollowThePickedScheduleAQuarterCycleApart() {
        val activity = launchOnJanuary2021()
        for ((schedule, first) in listOf(0 to "ДНОВ", 1 to "ОВВВДДНН")) {
            activity.findViewById<Spinner>(R.id.sp1).setSelection(schedule)
            // Each brigade click redraws the page, and its 31 marks are collected in turn.
            val marks = listOf(R.string.br1, R.string.br2, R.string.br3, R.string.br4).map { click(activity, it); marks(page(activity)) }
            assertEquals(first, marks[0].take(first.length).joinToString(""))
            for (day in 0 until 31) {
                // Every day exactly one brigade has "Д" and one has "Н", which the quarter-cycle
                // shift yields for both schedules.
                assertEquals(listOf("Д", "Н"), marks.map { it[day] }.filter { it == "Д" || it == "Н" }.sorted())
            }
        }
    }

    @Test
    fun dayWorkerWorksWeekdaysBarHolidaysAndCorrections() {
        prefs("dateStringCorekcia").edit().putString("612-1", "Новый год").commit()
        prefs("dateCorekcia").edit().putInt("612-5", 7).commit()
        val page = page(launchOnJanuary2021())
        assertEquals("Январь 2021", text(page, R.id.title))
        assertEquals(listOf("Пн", "Вт", "Ср", "Чт", "Пт", "Сб", "Вс"), cells(page)[0])
        // With no brigade picked, day 1, a Friday, gets "В" from its note, and days 2 and 3 get it
        // as a weekend.
        assertEquals(listOf("", "", "", "", "1\nВ", "2\nВ", "3\nВ"), cells(page)[1])
        // Marks 3 and 4 are days 4 and 5: Monday gives "8" and day 5 shows its correction, 7.
        assertEquals(listOf("8", "7"), marks(page).subList(3, 5))
    }

    @Test
    fun notesAndStatisticsOfTheMonthAndThePickedBrigade() {
        prefs("dateStringCorekcia").edit().putString("612-1", "Новый год").putString("612-7", "Рождество").commit()
        // "612F0" belongs to brigade 1 (b = 0). Its 9 never shows, which proves brigade 2 reads
        // the index-1 keys.
        prefs("dateStatistika").edit().putFloat("612D", 20f).putFloat("612F1", 1f).putFloat("612N1", 2f)
            .putFloat("612P1", 3f).putFloat("612R1", 4f).putFloat("612F0", 9f).commit()
        val activity = launchOnJanuary2021()
        assertEquals("1: Новый год\n7: Рождество", text(page(activity), R.id.notes))
        assertEquals("D: 20.0", text(page(activity), R.id.stats))
        click(activity, R.string.br2)
        assertEquals("D: 20.0\nF: 1.0 N: 2.0 P: 3.0 R: 4.0", text(page(activity), R.id.stats))
        // February 2021 (613) has none of these keys, so both texts are empty.
        MainActivity.viewPager.currentItem = 613
        assertEquals("", text(page(activity), R.id.notes) + text(page(activity), R.id.stats))
    }
}
