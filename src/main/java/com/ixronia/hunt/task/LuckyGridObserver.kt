/*
 * Drives the lucky-grid spin once the draw request answers. On success it moves the highlight one
 * cell every 120 ms on the main thread until it reaches the prize. It then stops the dice,
 * re-enables the draw button, shows the prize popup and asks the view model for fresh data. A
 * failure, or a success without data, only stops the dice and re-enables the button.
 */
package com.ixronia.hunt.task

import android.graphics.drawable.Animatable
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.module.lemlin.rxhttp.HttpServiceResponse
import com.module.lemlin.rxhttp.Status
import com.module.lemlin.rxhttp.getMsg
import com.ixronia.hunt.R
import com.ixronia.hunt.entity.LuckyGrid
import com.ixronia.hunt.entity.LuckyGridResponse

/**
 * The draw's answer: the highlight runs clockwise from the current point to the prize's point,
 * then the dice stops, the draw button comes back, the reward popup shows the prize and stamina
 * reloads. A failed draw only gives the button back.
 */
class LuckyGridObserver(private val activity: TaskGridActivity) :
    Observer<HttpServiceResponse<LuckyGridResponse>> {

    private val handler = Handler(Looper.getMainLooper())

    override fun onChanged(response: HttpServiceResponse<LuckyGridResponse>?) {
        when (response?.status) {
            Status.FAILURE -> {
                activity.toast(response.throwable?.getMsg() ?: "未知错误")
                stop()
            }
            // A SUCCESS that carries no data is handled like a failure: the controls come back and
            // nothing moves.
            Status.SUCCESS -> response.httpData?.data?.let { move(it) } ?: stop()
            else -> {
            }
        }
    }

    private fun move(grid: LuckyGrid) {
        val adapter = activity.gridAdapter
        val from = adapter.currentPosition(adapter.selectedPosition)
        // Clockwise distance on the 18-cell ring, kept non-negative by adding 18. From index 15 to
        // point 3 gives (3 - 15 + 18) % 18 = 6 steps. Equal points give 0, so the result shows at
        // once.
        val steps = (grid.point - from + 18) % 18
        var step = 0
        handler.post(object : Runnable {
            override fun run() {
                // Stops quietly once the screen is destroyed, so no view or popup is touched
                // afterwards.
                if (activity.isDestroyed) return
                if (step == steps) {
                    stop()
                    activity.flopPopup.fillData(grid).showPopupWindow()
                    activity.viewModel.videoNoReward(3)
                    activity.viewModel.luckyGetLuckDraw(3)
                    return
                }
                // The next server index wraps past 17 back to 0 and is then mapped to the adapter
                // slot that shows it.
                step++
                adapter.selectedPosition = adapter.reversePosition((from + step) % 18)
                handler.postDelayed(this, 120)
            }
        })
    }

    private fun stop() {
        (activity.findViewById<ImageView>(R.id.ivTaskGridDice).background as? Animatable)?.stop()
        activity.findViewById<TextView>(R.id.tvTaskGridLucky).isEnabled = true
    }
}
