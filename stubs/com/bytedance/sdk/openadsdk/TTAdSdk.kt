// Stand-in: Pangle (CSJ) ad SDK, not rebuilt. No network: every load answers on the main thread
// with an ad whose view is a plain "Ad" placeholder; videos play through and report the reward, a
// reward video 3 seconds after its show.
package com.bytedance.sdk.openadsdk

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.qq.e.comm.util.adMainHandler as main
import com.qq.e.comm.util.adPlaceholder as placeholder


object TTAdConstant {
    const val NETWORK_STATE_3G = 3
    const val NETWORK_STATE_WIFI = 4

    enum class RitScenes { CUSTOMIZE_SCENES, GAME_GIFT_BONUS }
}

class TTAdConfig private constructor() {
    /**
     * Every setting here, the app id included, is dropped; the real builder keeps them for the
     * SDK's setup.
     */
    class Builder {
        fun appId(appId: String?) = this
        fun useTextureView(use: Boolean) = this
        fun allowShowNotify(allow: Boolean) = this
        fun debug(debug: Boolean) = this
        fun directDownloadNetworkType(vararg types: Int) = this
        fun supportMultiProcess(support: Boolean) = this
        fun needClearTaskReset(vararg names: String) = this
        fun build() = TTAdConfig()
    }
}

object TTAdSdk {
    private val manager = TTAdManager()

    @JvmStatic
    fun init(context: Context, config: TTAdConfig): TTAdManager = manager

    @JvmStatic
    fun getAdManager(): TTAdManager = manager
}

class TTAdManager internal constructor() {
    fun createAdNative(context: Context) = TTAdNative(context)
    /**
     * Does nothing here, so no permission is ever asked for, unlike the real SDK, which asks for
     * some it needs.
     */
    fun requestPermissionIfNecessary(context: Context) {}
}

class AdSlot private constructor(val adCount: Int) {
    /**
     * Keeps only the ad count; the code id and image size are dropped, so every slot gets the same
     * placeholder.
     */
    class Builder {
        private var adCount = 1
        fun setCodeId(codeId: String?) = this
        fun setImageAcceptedSize(width: Int, height: Int) = this
        fun setAdCount(count: Int) = apply { adCount = count }
        fun build() = AdSlot(adCount)
    }
}

class TTAdNative internal constructor(private val context: Context) {
    interface SplashAdListener {
        fun onError(code: Int, message: String?)
        fun onTimeout()
        fun onSplashAdLoad(ad: TTSplashAd?)
    }

    interface RewardVideoAdListener {
        fun onError(code: Int, message: String?)
        fun onRewardVideoAdLoad(ad: TTRewardVideoAd?)
        fun onRewardVideoCached()
    }

    interface NativeExpressAdListener {
        fun onError(code: Int, message: String?)
        fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>?)
    }

    interface FullScreenVideoAdListener {
        fun onError(code: Int, message: String?)
        fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd?)
        fun onFullScreenVideoCached()
    }

    fun loadSplashAd(slot: AdSlot, listener: SplashAdListener) {
        main.post { listener.onSplashAdLoad(TTSplashAd(placeholder(context, ViewGroup.LayoutParams.MATCH_PARENT))) }
    }

    fun loadRewardVideoAd(slot: AdSlot, listener: RewardVideoAdListener) {
        main.post {
            listener.onRewardVideoAdLoad(TTRewardVideoAd())
            listener.onRewardVideoCached()
        }
    }

    fun loadNativeExpressAd(slot: AdSlot, listener: NativeExpressAdListener) {
        main.post { listener.onNativeExpressAdLoad(List(maxOf(slot.adCount, 1)) { TTNativeExpressAd(context) }) }
    }

    fun loadFullScreenVideoAd(slot: AdSlot, listener: FullScreenVideoAdListener) {
        main.post {
            listener.onFullScreenVideoAdLoad(TTFullScreenVideoAd())
            listener.onFullScreenVideoCached()
        }
    }
}

/** Shows once its listener is set, then ends by itself after 3 seconds. */
class TTSplashAd internal constructor(val splashView: View) {
    interface AdInteractionListener {
        fun onAdClicked(view: View?, type: Int)
        fun onAdShow(view: View?, type: Int)
        fun onAdSkip()
        fun onAdTimeOver()
    }

    fun setSplashInteractionListener(listener: AdInteractionListener) {
        main.post { listener.onAdShow(splashView, 1) }
        main.postDelayed({ listener.onAdTimeOver() }, 3000)
    }
}

class TTRewardVideoAd internal constructor() {
    interface RewardAdInteractionListener {
        fun onAdShow()
        fun onAdVideoBarClick()
        fun onAdClose()
        fun onVideoComplete()
        fun onVideoError()
        fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String, error: Int, errorMsg: String)
        fun onSkippedVideo()
    }

    private var listener: RewardAdInteractionListener? = null

    fun setRewardAdInteractionListener(listener: RewardAdInteractionListener?) {
        this.listener = listener
    }

    /** Plays through: show at once; complete, verified reward and close 3 seconds later. */
    fun showRewardVideoAd(activity: Activity, scenes: TTAdConstant.RitScenes, scenesName: String?) {
        main.post { listener?.onAdShow() }
        main.postDelayed({
            listener?.run {
                onVideoComplete()
                // The reward is always verified, with amount 1 and name "reward"; onVideoError,
                // onAdVideoBarClick and onSkippedVideo never come.
                onRewardVerify(true, 1, "reward", 0, "")
                onAdClose()
            }
        }, 3000)
    }
}

class TTNativeExpressAd internal constructor(private val context: Context) {
    interface ExpressAdInteractionListener {
        fun onAdClicked(view: View?, type: Int)
        fun onAdShow(view: View?, type: Int)
        fun onRenderFail(view: View?, msg: String?, code: Int)
        fun onRenderSuccess(view: View?, width: Float, height: Float)
    }

    private var listener: ExpressAdInteractionListener? = null

    fun setExpressInteractionListener(listener: ExpressAdInteractionListener?) {
        this.listener = listener
    }

    fun render() {
        val view = placeholder(context, ViewGroup.LayoutParams.WRAP_CONTENT)
        main.post {
            // Sizes are the fixed -1 and -2 here, not the rendered width and height the real SDK
            // reports.
            listener?.onRenderSuccess(view, -1f, -2f)
            listener?.onAdShow(view, 1)
        }
    }
}

class TTFullScreenVideoAd internal constructor() {
    interface FullScreenVideoAdInteractionListener {
        fun onAdShow()
        fun onAdVideoBarClick()
        fun onAdClose()
        fun onVideoComplete()
        fun onSkippedVideo()
    }

    private var listener: FullScreenVideoAdInteractionListener? = null

    fun setFullScreenVideoAdInteractionListener(listener: FullScreenVideoAdInteractionListener?) {
        this.listener = listener
    }

    fun showFullScreenVideoAd(activity: Activity, scenes: TTAdConstant.RitScenes, scenesName: String?) {
        // Show, complete and close come together, with no wait like the reward video's.
        main.post {
            listener?.run {
                onAdShow()
                onVideoComplete()
                onAdClose()
            }
        }
    }
}
