/*
 * Shows a lucky-draw wheel made from eight item views, each rotated a further 45 degrees and
 * stacked in the same body layout. The start button spins the pointer with a rotation animation
 * loaded from resources, and tapping the pointer clears that animation. No prize result is worked
 * out from the pointer's position.
 */
package com.ixronia.hunt.task

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import com.module.lemlin.base.BaseAbstractActivity
import com.ixronia.hunt.R

class TaskLuckyActivity : BaseAbstractActivity() {

    companion object {
        fun open(activity: Activity) {
            activity.startActivity(Intent(activity, TaskLuckyActivity::class.java))
        }
    }

    override fun stateBar(): StatusBar {
        return StatusBar(
            isLightMode = false,
            color = R.color.FF_FFA759,
            view = findViewById(R.id.flTaskLuckyBar)
        )
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_task_lucky
    }


    /**
     * One entry per wheel slot, in 45-degree steps; 360 looks the same as 0, so the eight slots
     * cover a full turn.
     */
    private val angle: MutableList<Float> = mutableListOf(
        45F, 90F, 135F, 180F, 225F, 270F, 315F, 360F
    )

    override fun initView() {
        ///  构建奖池
        angle.forEach {
            // All items go into one FrameLayout, so they overlap and differ only by their
            // rotation.
            findViewById<FrameLayout>(R.id.flTaskLuckyBody).addView(createLuckyGoodsView(it))
        }
        findViewById<TextView>(R.id.tvTaskLuckyStart).setOnClickListener {
            val operatingAnim = AnimationUtils.loadAnimation(this, R.animator.rotate_shun)
            // A linear interpolator keeps the spin at an even speed instead of the default easing.
            operatingAnim.interpolator = LinearInterpolator()

            findViewById<FrameLayout>(R.id.flTaskLuckyPointer).startAnimation(operatingAnim)

        }
        findViewById<FrameLayout>(R.id.flTaskLuckyPointer).setOnClickListener {
            findViewById<FrameLayout>(R.id.flTaskLuckyPointer).clearAnimation()
        }
    }

    private fun createLuckyGoodsView(rotation: Float): View {
        // Inflating with a null parent drops the item root's XML layout parameters, so addView
        // gives it the FrameLayout defaults.
        return layoutInflater.inflate(R.layout.item_goods_lucky, null).apply {
            this.rotation = rotation
        }
    }

}
