// Stand-in: GDT (YLH) splash ad, not rebuilt. Loads at once, shows a placeholder in the container,
// ticks for 3 seconds, then dismisses itself.
package com.qq.e.ads.splash

import android.app.Activity
import android.view.ViewGroup
import com.qq.e.comm.util.AdError
import com.qq.e.comm.util.adMainHandler
import com.qq.e.comm.util.adPlaceholder

interface SplashADListener {
    fun onADDismissed()
    fun onNoAD(error: AdError?)
    fun onADPresent()
    fun onADClicked()
    fun onADTick(millisUntilFinished: Long)
    fun onADExposure()
    fun onADLoaded(expireTimestamp: Long)
}

class SplashAD(private val activity: Activity, codeId: String?, private val listener: SplashADListener) {
    fun fetchFullScreenAdOnly() {
        // Expiry is fixed at 30 minutes from now, not taken from a loaded ad.
        adMainHandler.post { listener.onADLoaded(System.currentTimeMillis() + 30 * 60 * 1000L) }
    }

    fun showFullScreenAd(container: ViewGroup) {
        container.addView(adPlaceholder(activity, ViewGroup.LayoutParams.MATCH_PARENT))
        adMainHandler.post {
            listener.onADPresent()
            listener.onADExposure()
        }
        for (s in 0..3) adMainHandler.postDelayed({
            if (s < 3) listener.onADTick((3 - s) * 1000L) else listener.onADDismissed()
        }, s * 1000L)
    }
}
