/*
 * Builds one month page from its month number and four SharedPreferences stores. The month number
 * gives the first day of the month, and from that come the title and the number of leading blanks.
 * Each day then gets a mark and, when one exists, a note. The weekday names, blanks and day cells
 * form one flat list that is cut into table rows of seven. Last come the day notes and the
 * statistics stored under the same month number. Everything is read fresh on each onCreateView, so
 * a recreated page shows the current settings.
 */
package com.example.vahta4.ui.main

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.example.vahta4.R
import java.time.DayOfWeek
import java.time.LocalDate

/**
 * One pager page: a month, by its month number, with each day's mark for the group ("br") and
 * schedule ("sp") picked in MainActivity, the day notes and the month's statistics.
 */
class MonthFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_month, container, false)
        val context = requireContext()
        // mSettings holds the brigade pick "br" and the schedule pick "sp". dateCorekcia and
        // dateStringCorekcia hold a day's corrected mark and its note under keys like "612-5".
        // dateStatistika holds floats under the month number followed by a letter and, for brigade
        // values, the brigade index.
        val mSettings = context.getSharedPreferences("mSettings", Context.MODE_PRIVATE)
        val dateCorekcia = context.getSharedPreferences("dateCorekcia", Context.MODE_PRIVATE)
        val dateStringCorekcia = context.getSharedPreferences("dateStringCorekcia", Context.MODE_PRIVATE)
        val dateStatistika = context.getSharedPreferences("dateStatistika", Context.MODE_PRIVATE)
        val n = requireArguments().getInt(ARG_MONTH)
        val br = mSettings.getInt("br", 0)
        // This gives 0..3 for br 1..4. With br 0 it is -1, but every read of b sits behind a br >
        // 0 check.
        val b = br - 1 // the brigade, for br 1..4
        val schedule = resources.getStringArray(R.array.schedules)[mSettings.getInt("sp", 0)]
        // The quotient gives years since 1970 and the remainder the zero-based month, which
        // LocalDate needs one-based; 612 gives 1970 + 51 = 2021 and month 0 + 1 = January.
        val first = LocalDate.of(1970 + n / 12, n % 12 + 1, 1)
        root.findViewById<TextView>(R.id.title).text = "${resources.getStringArray(R.array.months)[n % 12]} ${first.year}"

        val cells = resources.getStringArray(R.array.weekdays).toMutableList()
        // DayOfWeek.value is 1 for Monday, so a month starting on Friday (5) gets four blanks
        // before day 1.
        repeat(first.dayOfWeek.value - 1) { cells.add("") }
        val notes = StringBuilder()
        for (day in 1..first.lengthOfMonth()) {
            val date = first.withDayOfMonth(day)
            val key = "$n-$day"
            val note = dateStringCorekcia.getString(key, null)
            if (note != null) notes.append("$day: $note\n")
            // The order sets precedence. A picked brigade's schedule overrides everything, a
            // stored correction comes next, and a note or a weekend day gives "В"; any other day
            // gets "8".
            val mark = when {
                // Each brigade runs a quarter of the cycle behind the one before it.
                br > 0 -> schedule[Math.floorMod(date.toEpochDay() - b * schedule.length / 4, schedule.length.toLong()).toInt()]
                dateCorekcia.contains(key) -> dateCorekcia.getInt(key, 0)
                // A note marks the day as a day off even on a weekday; a stored correction wins
                // over both the note and the weekend.
                note != null || date.dayOfWeek == DayOfWeek.SATURDAY || date.dayOfWeek == DayOfWeek.SUNDAY -> "В"
                else -> "8"
            }
            cells.add("$day\n$mark")
        }
        val grid = root.findViewById<TableLayout>(R.id.grid)
        // The first chunk holds the seven weekday names, assuming the array has seven. The last
        // week may be shorter than seven cells.
        for (week in cells.chunked(7)) {
            val row = TableRow(context)
            for (cell in week) row.addView(TextView(context).apply { text = cell; gravity = Gravity.CENTER })
            grid.addView(row)
        }
        // trim drops the newline after the last note, and an empty builder leaves the view empty.
        root.findViewById<TextView>(R.id.notes).text = notes.trim()

        // Keys join with no separator, for example "612D" or "612F1"; a missing key reads as 0.
        fun stat(key: String) = dateStatistika.getFloat("$n$key", 0f)
        val stats = StringBuilder()
        if (dateStatistika.contains("${n}D")) stats.append("D: ${stat("D")}\n")
        // Only the F key is checked; N, P and R fall back to 0 if they are absent.
        if (br > 0 && dateStatistika.contains("${n}F$b")) {
            stats.append("F: ${stat("F$b")} N: ${stat("N$b")} P: ${stat("P$b")} R: ${stat("R$b")}")
        }
        root.findViewById<TextView>(R.id.stats).text = stats.trim()
        return root
    }

    companion object {
        private const val ARG_MONTH = "month"

        /**
         * The month travels in the arguments bundle, which the fragment manager keeps when it
         * recreates the fragment.
         */
        fun newInstance(month: Int) = MonthFragment().apply { arguments = Bundle().apply { putInt(ARG_MONTH, month) } }
    }
}
