/*
 * Checks MainActivity's navigation and kept settings: the opening page, the four step buttons, the
 * today button, the brigade highlight and the schedule pick. The pager is reached through the
 * static MainActivity.viewPager, which belongs to the last activity launched. Settings are proved
 * kept by launching a second activity and reading them back.
 */
package com.example.vahta4.ui.main

import android.widget.Button
import android.widget.Spinner
import com.example.vahta4.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * This is the same formula as DateController, giving the page shown at launch.
     */
    private val today = (Calendar.getInstance().get(Calendar.YEAR) - 1970) * 12 + Calendar.getInstance().get(Calendar.MONTH)

    @Test
    fun startsOnTheCurrentMonth() {
        launch(NOWHERE)
        assertEquals(today, MainActivity.viewPager.currentItem)
    }

    @Test
    fun pagesByAYearAndSixMonthsWithinThePages() {
        val activity = launch(NOWHERE)
        val pager = MainActivity.viewPager
        // Each button moves by its step only where the whole step stays within 0..49999.
        for ((button, start, end) in listOf(
            Triple(R.string.minus_6_month, 5, 5), Triple(R.string.minus_6_month, 6, 0),
            Triple(R.string.minus_year, 11, 11), Triple(R.string.minus_year, 12, 0),
            Triple(R.string.plus_6_month, 49994, 49994), Triple(R.string.plus_6_month, 49993, 49999),
            Triple(R.string.plus_year, 49988, 49988), Triple(R.string.plus_year, 49987, 49999))) {
            // For example, a six-month step back from 5 would reach -1, so the page stays, while
            // from 6 it reaches 0. A year forward from 49988 would reach 50000, so it stays, while
            // from 49987 it reaches 49999.
            pager.currentItem = start
            click(activity, button)
            assertEquals(end, pager.currentItem)
        }
    }

    @Test
    fun todayGoesBackToTheCurrentMonth() {
        val activity = launch(NOWHERE)
        MainActivity.viewPager.currentItem = 100
        click(activity, R.string.today)
        assertEquals(today, MainActivity.viewPager.currentItem)
    }

    @Test
    fun groupButtonMovesTheHighlightAndIsKept() {
        val activity = launch(NOWHERE)
        click(activity, R.string.br2)
        // The check runs on both the clicked activity and a fresh launch, so the pick must be
        // stored, not just shown.
        for (shown in listOf(activity, launch(NOWHERE))) {
            for ((id, on) in listOf(R.id.B1 to false, R.id.B3 to true)) {
                val button = shown.findViewById<Button>(id)
                // Drawables are compared by constantState, because each getDrawable call returns a
                // new instance that shares its constant state.
                assertEquals(shown.getDrawable(if (on) R.drawable.y else R.drawable.pn)!!.constantState, button.background.constantState)
                assertEquals(shown.getColor(if (on) R.color.b else R.color.w), button.currentTextColor)
            }
        }
    }

    @Test
    fun schedulePickIsKept() {
        launch(NOWHERE).findViewById<Spinner>(R.id.sp1).setSelection(1)
        // Draining the looper lets the spinner's selection listener run and store the pick before
        // the second launch reads it.
        idle()
        assertEquals(1, launch(NOWHERE).findViewById<Spinner>(R.id.sp1).selectedItemPosition)
    }
}
