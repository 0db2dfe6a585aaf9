/*
 * A ViewPager that ignores all touches, so pages change only from code. The one-argument
 * setCurrentItem uses the stored animation flag, which starts as true.
 */
package com.module.lemlin.custom

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

/**
 * 禁止滑动翻页的 ViewPager，[setScrollAnim] 决定切换页面时是否有动画
 */
class NoScrollViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    private var scrollAnim = true

    fun setScrollAnim(scrollAnim: Boolean) {
        this.scrollAnim = scrollAnim
    }

    /**
     * Only the one-argument call is redirected; the two-argument overload still takes its own
     * flag.
     */
    override fun setCurrentItem(item: Int) {
        super.setCurrentItem(item, scrollAnim)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent?): Boolean = false

    /**
     * Never claiming the gesture also leaves touches to the page's children.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean = false
}
