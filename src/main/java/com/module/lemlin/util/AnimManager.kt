/*
 * Flies a view across an activity. The Builder collects the activity, the view, the curve mode,
 * the duration and a listener. startAnim puts the view into the content frame and has a
 * ValueAnimator move its translation along the curve, calling the listener at the start and at the
 * end. stopAnim cancels without calling the listener and takes the view back out.
 */
package com.module.lemlin.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * 让 animView 在 Activity 内容层上沿二阶贝塞尔曲线从一点飞到另一点
 */
class AnimManager private constructor(private val builder: Builder) {

    enum class AnimModule {
        /** 以起点的纵坐标、终点的横坐标为控制点，划出大弧线 */
        BIG_CIRCLE
    }

    interface AnimListener {
        fun setAnimBegin(a: AnimManager)
        fun setAnimEnd(a: AnimManager)
    }

    private var animator: ValueAnimator? = null

    /**
     * from 与 to 为屏幕坐标 [x, y]
     */
    fun startAnim(from: IntArray, to: IntArray) {
        // Without an activity or a view from the Builder, the call does nothing.
        val activity = builder.activity ?: return
        val view = builder.animView ?: return
        val content = activity.findViewById<FrameLayout>(android.R.id.content)
        // Screen coordinates are made relative to the content frame by subtracting its screen
        // origin. A start at (100, 500) with the frame at (0, 72) begins at (100, 428).
        val origin = IntArray(2).also { content.getLocationOnScreen(it) }
        (view.parent as? ViewGroup)?.removeView(view)
        // Added at the frame's top-left with default params, so translation alone places it.
        content.addView(view)
        val sx = (from[0] - origin[0]).toFloat()
        val sy = (from[1] - origin[1]).toFloat()
        val ex = (to[0] - origin[0]).toFloat()
        val ey = (to[1] - origin[1]).toFloat()
        // The control point is (end x, start y). From (0, 0) to (100, 100), the midpoint t = 0.5
        // lands at (75, 25), bowed away from the straight line.
        val (cx, cy) = when (builder.animModule) {
            AnimModule.BIG_CIRCLE -> ex to sy
        }
        // t runs from 0 to 1 over builder.time milliseconds.
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = builder.time
            addUpdateListener {
                val t = it.animatedValue as Float
                val u = 1 - t
                // t = 0 gives the start point and t = 1 gives the end point.
                view.translationX = u * u * sx + 2 * t * u * cx + t * t * ex
                view.translationY = u * u * sy + 2 * t * u * cy + t * t * ey
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    builder.listener?.setAnimBegin(this@AnimManager)
                }

                override fun onAnimationEnd(animation: Animator) {
                    builder.listener?.setAnimEnd(this@AnimManager)
                }
            })
            start()
        }
    }

    fun stopAnim() {
        // Listeners are removed first, because cancel would otherwise fire onAnimationEnd and call
        // setAnimEnd.
        animator?.removeAllListeners()
        animator?.cancel()
        animator = null
        // Ending normally leaves the view in the frame; only this call removes it.
        builder.animView?.let { (it.parent as? ViewGroup)?.removeView(it) }
    }

    class Builder {
        internal var activity: Activity? = null
        internal var animModule = AnimModule.BIG_CIRCLE
        /**
         * Duration in milliseconds.
         */
        internal var time = 1000L
        internal var listener: AnimListener? = null
        internal var animView: View? = null

        fun with(activity: Activity) = apply { this.activity = activity }
        fun animModule(animModule: AnimModule) = apply { this.animModule = animModule }
        fun time(time: Long) = apply { this.time = time }
        fun listener(listener: AnimListener) = apply { this.listener = listener }
        fun animView(animView: View) = apply { this.animView = animView }
        fun build() = AnimManager(this)
    }
}
