/*
 * Serves pages straight from the list given at construction: the pager's position indexes it
 * directly, and the page count is the list's size.
 */
package com.ixronia.hunt.main

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * Pager over a fixed list of fragments.
 */
class StatePagerAdapter(
    fragmentManager: FragmentManager,
    behavior: Int,
    private val fragments: List<Fragment>
) : FragmentStatePagerAdapter(fragmentManager, behavior) {

    /**
     * The position must lie inside the list; an index past its end throws.
     */
    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size
}
