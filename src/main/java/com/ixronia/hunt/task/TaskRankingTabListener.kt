package com.ixronia.hunt.task

import android.view.Gravity
import android.widget.TextView
import com.blankj.utilcode.util.ColorUtils
import com.google.android.material.tabs.TabLayout
import com.ixronia.hunt.R

/**
 * The selected tab shows a larger, bold, main-colour title; unselected tabs go back to the
 * TabLayout's own styling.
 */
class TaskRankingTabListener(private val tabLayout: TabLayout) : TabLayout.OnTabSelectedListener {

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // A fresh view is built on each selection. Its title is copied from the tab, so the tab
        // text must be set first.
        val titleView = TextView(tabLayout.context)
        titleView.apply {
            setTextColor(ColorUtils.getColor(R.color.colorMain))
            textSize = 16f
            gravity = Gravity.CENTER
        }.paint.isFakeBoldText = true
        titleView.text = tab?.text
        tab?.customView = titleView
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        // Clearing the custom view gives the tab back its default title.
        tab?.customView = null
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }
}
