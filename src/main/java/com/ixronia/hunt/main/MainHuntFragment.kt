/*
 * Shows two fixed treasure-hunt tabs, each backed by a HuntGradeFragment page in a ViewPager. The
 * hunts list sets both the page count and the tab titles. setupWithViewPager, called once the
 * adapter is in place, builds the tabs from getPageTitle.
 */
package com.ixronia.hunt.main

import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.BarUtils
import com.google.android.material.tabs.TabLayout
import com.module.lemlin.base.BaseAbstractFragment
import com.ixronia.hunt.R
import com.ixronia.hunt.hunt.HuntGradeFragment
import com.ixronia.hunt.task.TaskRankingTabListener

class MainHuntFragment : BaseAbstractFragment() {

    /**
     * The order of this list decides which value each page passes to HuntGradeFragment.
     */
    val hunts = mutableListOf(
        "普通寻宝",
        "豪华寻宝"
    )

    companion object {
        fun newInstance(): MainHuntFragment {
            return MainHuntFragment()
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_main_hunt
    }

    override fun initView() {
        BarUtils.addMarginTopEqualStatusBarHeight(requireView().findViewById<FrameLayout>(R.id.flMainHuntBar))
        requireView().findViewById<TabLayout>(R.id.tlMainHuntLabel).apply {
            this.addOnTabSelectedListener(TaskRankingTabListener(this))
        }
        requireView().findViewById<ViewPager>(R.id.vpMainHuntBody).apply {
            this.adapter = object : FragmentStatePagerAdapter(
                this@MainHuntFragment.childFragmentManager,
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
            ) {
                override fun getItem(position: Int): Fragment {
                    // Position 0 passes 1 and every other position passes 2, so any extra entry
                    // added to hunts would also get 2.
                    return HuntGradeFragment.newInstance(if (position == 0) 1 else 2)
                }

                override fun getCount(): Int {
                    return hunts.size
                }

                override fun getPageTitle(position: Int): CharSequence {
                    return hunts[position]
                }

                override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {

                }
            }
            // This must come after the adapter is set, because the tabs are created from that
            // adapter's page titles.
            requireView().findViewById<TabLayout>(R.id.tlMainHuntLabel).setupWithViewPager(this)
        }
    }
}
