/*
 * Shows a month-paged calendar in a ViewPager and keeps the user's chosen button index and spinner
 * position in the mSettings preferences, refreshing the pager whenever either changes. On creation
 * it sends two HttpReadString requests against a configurable server base, and their results come
 * back through onTaskCompleted, chosen by the type number passed with each request. Type 1 lists
 * data file names. Each name not yet recorded in dateFiles triggers a type 2 request, whose
 * records are written to the dateCorekcia, dateStringCorekcia and dateStatistika preference files,
 * keyed by the month number from DateController. Type 0 fills the label text and the link opened
 * by web.
 */
package com.example.vahta4.ui.main

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.example.vahta4.DateController
import com.example.vahta4.HttpReadString
import com.example.vahta4.OnTaskCompleted
import com.example.vahta4.R
import java.util.Calendar

class MainActivity : AppCompatActivity(), OnTaskCompleted {
    /**
     * Index of the highlighted button, 0 to 4 for b1 to b5, mirrored in mSettings under "br". It
     * must hold the old value until colorBr has run.
     */
    private var br = 0
    private lateinit var ed: SharedPreferences.Editor
    private lateinit var mSettings: SharedPreferences
    /**
     * Integer values keyed "<monthNumber>-<day>", written from "d" records.
     */
    private lateinit var dateCorekcia: SharedPreferences
    private lateinit var dateCorekciaEdit: SharedPreferences.Editor
    /**
     * Text values under the same "<monthNumber>-<day>" keys as dateCorekcia.
     */
    private lateinit var dateStringCorekcia: SharedPreferences
    private lateinit var dateStringCorekciaEdit: SharedPreferences.Editor
    /**
     * Holds 1 for each file name from the index that has already been requested.
     */
    private lateinit var dateFiles: SharedPreferences
    private lateinit var dateFilesEdit: SharedPreferences.Editor
    /**
     * Float values per month, keyed by the month number plus a letter and index, written from "i"
     * records.
     */
    private lateinit var dateStatistika: SharedPreferences
    private lateinit var dateStatistikaEdit: SharedPreferences.Editor
    private lateinit var b1: Button
    private lateinit var b2: Button
    private lateinit var b3: Button
    private lateinit var b4: Button
    private lateinit var b5: Button
    private lateinit var label1: TextView
    private lateinit var sp1: Spinner
    /**
     * Stays null until the type 0 response arrives, so web does nothing before then.
     */
    private var weburl: String? = null
    private var server: String? = null

    /**
     * Finishing on every stop means returning to the app runs onCreate again, which repeats the
     * network requests and restores state from preferences.
     */
    override fun onStop() {
        super.onStop()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSettings = getSharedPreferences("mSettings", MODE_PRIVATE)

        ed = mSettings.edit()

        dateCorekcia = getSharedPreferences("dateCorekcia", MODE_PRIVATE)
        dateCorekciaEdit = dateCorekcia.edit()

        dateStringCorekcia = getSharedPreferences("dateStringCorekcia", MODE_PRIVATE)
        dateStringCorekciaEdit = dateStringCorekcia.edit()

        dateFiles = getSharedPreferences("dateFiles", MODE_PRIVATE)
        dateFilesEdit = dateFiles.edit()

        dateStatistika = getSharedPreferences("dateStatistika", MODE_PRIVATE)
        dateStatistikaEdit = dateStatistika.edit()

        setContentView(R.layout.activity_main)

        val sectionsPagerAdapter = SectionsPagerAdapter(this, supportFragmentManager)

        viewPager = findViewById(R.id.view_pager)
        viewPager.adapter = sectionsPagerAdapter

        // Opens the pager on the page for the current month and year.
        viewPager.currentItem = DateController.GetMonthNumber(Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.YEAR))

        b1 = findViewById(R.id.B1)
        b2 = findViewById(R.id.B2)
        b3 = findViewById(R.id.B3)
        b4 = findViewById(R.id.B4)
        b5 = findViewById(R.id.B5)
        label1 = findViewById(R.id.label1)
        sp1 = findViewById(R.id.sp1)
        br = mSettings.getInt("br", 0)
        // Passing 0 as the old index first resets b1, then switchNewBr highlights the stored
        // button. When br is 0, both calls touch b1 and the highlight wins because it runs second.
        colorBr(0, br)

        val spinnerPosition = mSettings.getInt("sp", 0)
        // The position is set before the listener is attached.
        sp1.setSelection(spinnerPosition)

        sp1.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                ed.putInt("sp", position)
                ed.apply()
                // Each page reads the spinner choice from preferences, so the pages are rebuilt
                // after the new value is stored.
                viewPager.adapter?.notifyDataSetChanged()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        // The base ends with a slash because file names are appended directly, as in
        // "${server}index0.txt".
        server = mSettings.getString("server", "https://rscradik.ru/files/Vahta4/")
        HttpReadString("${server}index0.txt", 1, this).execute()

        HttpReadString("${server}label.txt", 0, this).execute()
    }

    fun MinusYear(view: View) {
        val i = viewPager.currentItem
        // Below 12 the pager does not move at all, rather than stopping at page 0.
        if (i >= 12) {
            viewPager.currentItem = i - 12
        }
    }

    fun PlusYear(view: View) {
        val i = viewPager.currentItem
        // This bound keeps the target page at 49999 or lower (49987 + 12).
        if (i <= 49987) {
            viewPager.currentItem = i + 12
        }
    }

    fun Minus6Month(view: View) {
        val i = viewPager.currentItem
        if (i >= 6) {
            viewPager.currentItem = i - 6
        }
    }

    fun Plus6Month(view: View) {
        val i = viewPager.currentItem
        // This bound keeps the target page at 49999 or lower (49993 + 6).
        if (i <= 49993) {
            viewPager.currentItem = i + 6
        }
    }

    fun SetToday(view: View) {
        // Uses the Calendar overload of GetMonthNumber, whereas onCreate passes month and year
        // separately.
        viewPager.currentItem = DateController.GetMonthNumber(Calendar.getInstance())
    }

    /**
     * Removes the highlight from button nBrOld and adds it to button nBrNew. An index outside 0 to
     * 4 changes nothing for that side.
     */
    fun colorBr(nBrOld: Int, nBrNew: Int) {
        val colorW: Int = ContextCompat.getColor(this, R.color.w)
        val colorB: Int = ContextCompat.getColor(this, R.color.b)

        val buttonPnD: Drawable? = ContextCompat.getDrawable(this, R.drawable.pn)
        val buttonYD: Drawable? = ContextCompat.getDrawable(this, R.drawable.y)

        switchOldBr(nBrOld, buttonPnD, colorW)
        switchNewBr(nBrNew, buttonYD, colorB)
    }

    private fun switchOldBr(nBrOld: Int, buttonPnD: Drawable?, colorW: Int) {
        when (nBrOld) {
            0 -> {
                b1.background = buttonPnD
                b1.setTextColor(colorW)
            }
            1 -> {
                b2.background = buttonPnD
                b2.setTextColor(colorW)
            }
            2 -> {
                b3.background = buttonPnD
                b3.setTextColor(colorW)
            }
            3 -> {
                b4.background = buttonPnD
                b4.setTextColor(colorW)
            }
            4 -> {
                b5.background = buttonPnD
                b5.setTextColor(colorW)
            }
        }
    }

    private fun switchNewBr(nBrNew: Int, buttonYD: Drawable?, colorB: Int) {
        when (nBrNew) {
            0 -> {
                b1.background = buttonYD
                b1.setTextColor(colorB)
            }
            1 -> {
                b2.background = buttonYD
                b2.setTextColor(colorB)
            }
            2 -> {
                b3.background = buttonYD
                b3.setTextColor(colorB)
            }
            3 -> {
                b4.background = buttonYD
                b4.setTextColor(colorB)
            }
            4 -> {
                b5.background = buttonYD
                b5.setTextColor(colorB)
            }
        }
    }

    /**
     * Each Br handler repeats this order: store the index, recolor using the still-old br, update
     * br, then refresh the pages. Choosing the button that is already active does nothing.
     */
    fun Dn(view: View) {
        if (br != 0) {
            ed.putInt("br", 0)
            ed.apply()
            colorBr(br, 0)
            br = 0
            viewPager.adapter?.notifyDataSetChanged()
        }
    }

    fun Br1(view: View) {
        if (br != 1) {
            ed.putInt("br", 1)
            ed.apply()
            colorBr(br, 1)
            br = 1
            viewPager.adapter?.notifyDataSetChanged()
        }
    }

    fun Br2(view: View) {
        if (br != 2) {
            ed.putInt("br", 2)
            ed.apply()
            colorBr(br, 2)
            br = 2
            viewPager.adapter?.notifyDataSetChanged()
        }
    }

    fun Br3(view: View) {
        if (br != 3) {
            ed.putInt("br", 3)
            ed.apply()
            colorBr(br, 3)
            br = 3
            viewPager.adapter?.notifyDataSetChanged()
        }
    }

    fun Br4(view: View) {
        if (br != 4) {
            ed.putInt("br", 4)
            ed.apply()
            colorBr(br, 4)
            br = 4
            viewPager.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Any parse error in a response is caught at the end and shown in label1. The pages are not
     * refreshed then, and records from the type 2 response that were already applied stay stored.
     */
    override fun onTaskCompleted(string: String?, type: Int) {
        try {
            when (type) {
                0 -> {
                    if (string != null) {
                        // The label response has the form "text;link". An empty first field shows
                        // the fallback text, and a missing or empty second field leaves weburl
                        // empty.
                        val ss = string.split(";")
                        if (ss.isNotEmpty() && ss[0].isNotEmpty()) {
                            label1.text = ss[0]
                        } else {
                            label1.text = "нет данных"
                        }
                        weburl = if (ss.size > 1 && ss[1].isNotEmpty()) {
                            ss[1]
                        } else {
                            ""
                        }
                    } else {
                        weburl = ""
                        label1.text = "нет данных"
                    }
                }
                1 -> {
                    if (string != null) {
                        // The index is a list of file names separated by ">", trimmed of
                        // whitespace, with empty entries skipped.
                        val ssp = string.split(">")
                        for (s in ssp) {
                            val sk = s.trim()
                            if (sk.isNotEmpty()) {
                                // The name is marked before its download finishes. If that request
                                // then returns null, the name is still not requested again while
                                // its dateFiles entry stays.
                                if (dateFiles.getInt(sk, 0) == 0) {
                                    HttpReadString("$server$sk.txt", 2, this).execute()
                                    dateFilesEdit.putInt(sk, 1)
                                    dateFilesEdit.apply()
                                }
                            }
                        }
                    }
                }
                2 -> {
                    if (string == null) return
                    // Records are separated by ">" and their fields by ";". The first field
                    // selects the record kind, and unknown kinds are ignored.
                    val sf = string.split(">")
                    for (s in sf) {
                        val sk = s.trim()
                        if (sk.isNotEmpty()) {
                            val sg = sk.split(";")
                            if (sg[0] == "d") {
                                // day correction
                                val store = "+" == sg[1]
                                // Fields 1 to 4 are read without a size check, so a shorter "d"
                                // record throws and ends processing of the response.
                                val year = sg[2].toInt()
                                val month = sg[3].toInt()
                                val day = sg[4].toInt()
                                val num = if (sg.size > 5) sg[5].toInt() else 0
                                val text = if (sg.size > 6) sg[6] else ""
                                // For example, if GetMonthNumber returns 100 for the given month
                                // and year and the day is 7, the key is "100-7".
                                val date = DateController.GetMonthNumber(month, year).toString() + "-" + day
                                if (store) {
                                    // оставляем или изменяем
                                    if (num != 0) dateCorekciaEdit.putInt(date, num)
                                    if (text.isNotEmpty()) dateStringCorekciaEdit.putString(date, text)
                                } else {
                                    // удаляем
                                    dateCorekciaEdit.remove(date)
                                    dateStringCorekciaEdit.remove(date)
                                }
                                dateStringCorekciaEdit.apply()
                                dateCorekciaEdit.apply()
                            } else if (sg[0] == "i" && sg.size > 25) {
                                // index months statistika
                                val store = "+" == sg[1]
                                val year = sg[2].toInt()
                                val month = sg[3].toInt()
                                // Field 5 is read as the "D" value. Fields 7-10, 12-15, 17-20 and
                                // 22-25 fill the F, N, P and R arrays, and fields 4, 6, 11, 16 and
                                // 21 are not read.
                                val k = sg[5].toFloat()
                                val sF = FloatArray(4)
                                val sN = FloatArray(4)
                                val sP = FloatArray(4)
                                val sR = FloatArray(4)
                                for (i in 0..3) {
                                    sF[i] = sg[i + 7].toFloat()
                                    sN[i] = sg[i + 12].toFloat()
                                    sP[i] = sg[i + 17].toFloat()
                                    sR[i] = sg[i + 22].toFloat()
                                }
                                // For month number 100 the keys are "100D" and "100F0" through
                                // "100R3", 17 keys in total. Removal clears the same set.
                                val month_number = DateController.GetMonthNumber(month, year).toString()
                                if (store) {
                                    // запись месяца
                                    dateStatistikaEdit.putFloat("${month_number}D", k)
                                    for (i in 0..3) {
                                        dateStatistikaEdit.putFloat("${month_number}F$i", sF[i])
                                        dateStatistikaEdit.putFloat("${month_number}N$i", sN[i])
                                        dateStatistikaEdit.putFloat("${month_number}P$i", sP[i])
                                        dateStatistikaEdit.putFloat("${month_number}R$i", sR[i])
                                    }
                                } else {
                                    // удаляем
                                    dateStatistikaEdit.remove("${month_number}D")
                                    for (i in 0..3) {
                                        dateStatistikaEdit.remove("${month_number}F$i")
                                        dateStatistikaEdit.remove("${month_number}N$i")
                                        dateStatistikaEdit.remove("${month_number}P$i")
                                        dateStatistikaEdit.remove("${month_number}R$i")
                                    }
                                }
                                dateStatistikaEdit.apply()
                            }
                        }
                    }
                    viewPager.adapter?.notifyDataSetChanged()
                }
            }
        } catch (e: Exception) {
            // The type number in the message tells which response failed: 0 for the label, 1 for
            // the index, 2 for a data file.
            label1.text = "Ошибка данных в типе $type: ${e.message}"
            e.printStackTrace()
        }
    }

    fun web(view: View) {
        // Opens the link from label.txt in whatever app handles ACTION_VIEW for that URI.
        if (weburl != null && !weburl!!.isEmpty()) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(weburl)))
        }
    }

    companion object {
        /**
         * Kept in the companion object, so it is reachable as MainActivity.viewPager without an
         * instance. Each onCreate replaces it.
         */
        lateinit var viewPager: ViewPager
    }
}
