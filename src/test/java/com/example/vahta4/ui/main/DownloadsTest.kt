/*
 * Drives MainActivity's downloads and its onTaskCompleted handling. It uses a local FileServer, or
 * NOWHERE when only the handler is fed text directly. It covers the notice with its link, the
 * index of files fetched once each, the adding and removing of day and statistics records, and the
 * error text for bad data.
 */
package com.example.vahta4.ui.main

import android.content.Intent
import com.example.vahta4.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class DownloadsTest {
    private val year = Calendar.getInstance().get(Calendar.YEAR)
    private val month = Calendar.getInstance().get(Calendar.MONTH)
    /**
     * This is the same formula as DateController, so records for this month land on the page shown
     * at launch.
     */
    private val n = (year - 1970) * 12 + month
    /**
     * D reads back as 21 from the sixth field. Each of F, N, P and R is followed by four values,
     * one per brigade, so brigade 2 reads the second of each: 2, 6, 10 and 14.
     */
    private val statistics = "i;+;$year;$month;168;21;F;1;2;3;4;N;5;6;7;8;P;9;10;11;12;R;13;14;15;16"

    @Test
    fun startShowsTheNoticeAndFetchesEachIndexedFileOnce() {
        // The notice is the text before ';' in label.txt and the link comes after it. Each
        // '>'-ended name in index0.txt is fetched as that name plus ".txt".
        val server = FileServer(mutableMapOf("label.txt" to "Новости;http://127.0.0.1/news", "index0.txt" to "days>\nstats>",
            "days.txt" to "d;+;$year;$month;5;0;Праздник>", "stats.txt" to statistics))
        val activity = launch(server.url)
        // The days and statistics arrive as separate downloads, so the test waits for both stores.
        waitUntil { prefs("dateStatistika").contains("${n}D") && prefs("dateStringCorekcia").contains("$n-5") }
        assertEquals("Новости", label(activity))
        assertEquals("5: Праздник", text(page(activity), R.id.notes))
        assertEquals("D: 21.0", text(page(activity), R.id.stats))

        // On the second launch the index lists one more file. The count below shows that label and
        // index are fetched again, but earlier files are not.
        server.files += mapOf("index0.txt" to "days>stats>more", "more.txt" to "d;+;$year;$month;6;0;Ещё>")
        launch(server.url)
        waitUntil { prefs("dateStringCorekcia").contains("$n-6") }
        // The pause gives any stray repeat request time to reach the count before it is compared.
        Thread.sleep(200)
        assertEquals(mapOf("label.txt" to 2, "index0.txt" to 2, "days.txt" to 1, "stats.txt" to 1, "more.txt" to 1), server.requests)
    }

    @Test
    fun webOpensTheNoticeLinkOnly() {
        val activity = launch(NOWHERE)
        assertEquals("нет данных", label(activity))
        // Type 0 carries the notice. Text without ';' has no link, so web changes nothing and
        // starts no activity.
        activity.onTaskCompleted("Текст", 0)
        click(activity, R.string.web)
        assertEquals("Текст", label(activity))
        assertNull(shadowOf(activity).nextStartedActivity)
        activity.onTaskCompleted(";http://127.0.0.1/news", 0)
        click(activity, R.string.web)
        assertEquals("нет данных", label(activity))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "http://127.0.0.1/news", intent.action to intent.dataString)
    }

    @Test
    fun dataRecordsAreStoredAndRemovedAndThePagesRedrawn() {
        // The brigade is picked before launch, so the page shows the brigade statistics row.
        prefs("mSettings").edit().putInt("br", 2).commit()
        val activity = launch(NOWHERE)
        // Records are split at '>'. Day 5 gets mark 7 and a note, day 6 gets mark 3 and no note,
        // and the statistics record follows.
        activity.onTaskCompleted("d;+;$year;$month;5;7;Праздник>d;+;$year;$month;6;3>$statistics", 2)
        assertEquals("5: Праздник", text(page(activity), R.id.notes))
        assertEquals("D: 21.0\nF: 2.0 N: 6.0 P: 10.0 R: 14.0", text(page(activity), R.id.stats))
        // A '-' record removes day 5's mark and note, and "i;-" removes the month's statistics,
        // while day 6's mark stays.
        activity.onTaskCompleted("d;-;$year;$month;5>${statistics.replace("i;+", "i;-")}", 2)
        assertEquals(mapOf("$n-6" to 3), prefs("dateCorekcia").all)
        assertEquals("" to "", text(page(activity), R.id.notes) to text(page(activity), R.id.stats))

        // A month that is not a number fails parsing, and the label shows the type with the
        // exception message.
        activity.onTaskCompleted("d;+;$year;май;5", 2)
        assertEquals("Ошибка данных в типе 2: For input string: \"май\"", label(activity))
    }
}
