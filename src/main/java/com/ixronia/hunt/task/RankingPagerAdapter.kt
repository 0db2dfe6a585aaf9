package com.ixronia.hunt.task

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * The grid screen's two tabs: the prize pool and the ranking, titled by the activity's ranking.
 */
class RankingPagerAdapter(
    fragmentManager: FragmentManager,
    behavior: Int,
    private val activity: TaskGridActivity
) : FragmentPagerAdapter(fragmentManager, behavior) {

    /**
     * Position 0 is the prize pool. Every other position gets the ranking fragment.
     */
    override fun getItem(position: Int): Fragment =
        if (position == 0) GridPrizePoolFragment.newInstance() else GridRankingFragment.newInstance()

    /**
     * The page count follows the title list, so the titles and pages stay the same length.
     */
    override fun getCount(): Int = activity.ranking.size

    override fun getPageTitle(position: Int): CharSequence = activity.ranking[position]
}
