/*
 * Maps each pager position straight to a new MonthFragment for the same month number. Answering
 * POSITION_NONE forces every page to be rebuilt on a data change.
 */
package com.example.vahta4.ui.main

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/** The pager's pages: page n shows month number n (DateController). */
class SectionsPagerAdapter(context: Context, fm: FragmentManager) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment = MonthFragment.newInstance(position)

    /**
     * The last page is month number 49999, which is 49999 / 12 = 4166 years after 1970 with
     * remainder 7, so August 6136.
     */
    override fun getCount(): Int = 50000

    // Every page is built anew on notifyDataSetChanged, so that it reads the settings again.
    override fun getItemPosition(`object`: Any): Int = POSITION_NONE
}
