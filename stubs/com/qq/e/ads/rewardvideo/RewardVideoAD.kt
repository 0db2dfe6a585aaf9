// Stand-in: GDT (YLH) reward video ad, not rebuilt. Loads at once; showing reports the show at once,
// then, as a real video lasts a while, its reward, completion and close 3 seconds later.
package com.qq.e.ads.rewardvideo

import android.content.Context
import com.qq.e.comm.util.AdError
import com.qq.e.comm.util.adMainHandler

interface RewardVideoADListener {
    fun onADLoad()
    fun onVideoCached()
    fun onADShow()
    fun onADExpose()
    fun onReward(map: MutableMap<String, Any>?)
    fun onADClick()
    fun onVideoComplete()
    fun onADClose()
    fun onError(error: AdError?)
}

class RewardVideoAD(context: Context, codeId: String?, private val listener: RewardVideoADListener) {
    /**
     * onError is never called; the real SDK reports failures through it.
     */
    fun loadAD() {
        adMainHandler.post {
            listener.onADLoad()
            listener.onVideoCached()
        }
    }

    fun showAD() {
        adMainHandler.post {
            listener.onADShow()
            listener.onADExpose()
        }
        adMainHandler.postDelayed({
            listener.onReward(mutableMapOf("transId" to System.currentTimeMillis().toString()))
            listener.onVideoComplete()
            listener.onADClose()
        }, 3000)
    }
}
