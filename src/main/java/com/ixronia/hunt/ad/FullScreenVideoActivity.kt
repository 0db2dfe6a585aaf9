/*
 * Loads and then shows a full-screen video ad as soon as the view is set up. initView gets the
 * shared TTAdManager, requests permissions if needed and creates mTTAdNative before calling
 * loadAd; the order matters because loadAd's safe call does nothing while mTTAdNative is null. A
 * successful load hands the ad straight to showAd, which registers logging callbacks and then
 * shows it.
 */
package com.ixronia.hunt.ad

import com.blankj.utilcode.util.LogUtils
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.module.lemlin.base.BaseAbstractActivity
import com.ixronia.hunt.R
import com.ixronia.hunt.config.TTAdManagerHolder

/**
 * 全屏视频广告
 */
class FullScreenVideoActivity : BaseAbstractActivity() {

    private var mTTAdNative: TTAdNative? = null

    override fun initView() {
        val mTTAdManager: TTAdManager = TTAdManagerHolder.get()
        TTAdManagerHolder.get().requestPermissionIfNecessary(this)
        mTTAdNative = mTTAdManager.createAdNative(applicationContext)
        loadAd()
    }

    override fun getLayoutResId() = R.layout.activity_full_screen_video

    private fun loadAd() {
        //创建全屏广告请求参数AdSlot
        val adSlot = AdSlot.Builder()
            .setCodeId("YOUR_AD_CODE_ID") //广告位id
            .build()

        //请求广告，调用全屏视频广告异步请求接口，对请求回调的广告作展示处理
        mTTAdNative?.loadFullScreenVideoAd(adSlot, object : TTAdNative.FullScreenVideoAdListener {
            override fun onError(code: Int, message: String?) {
                // Code and message are joined with no separator, so code 1 with message "a" shows
                // "1a", and a null message shows as "null".
                toast(code.toString() + message)
            }

            override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd?) {
                // The ad is shown as soon as it loads, without waiting for
                // onFullScreenVideoCached.
                showAd(ad)
            }

            override fun onFullScreenVideoCached() {

            }
        })
    }

    private fun showAd(mttFullVideoAd: TTFullScreenVideoAd?) {
        //设置全屏视频广告互动监听回调(可选，但建议调用并实现里面的回调方法)
        mttFullVideoAd?.setFullScreenVideoAdInteractionListener(object :
            TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
            override fun onAdClose() {
                LogUtils.e("广告关闭的回调")
            }

            override fun onAdVideoBarClick() {
                LogUtils.e("广告的下载bar点击回调")
            }

            override fun onAdShow() {
                LogUtils.e("广告的展示回调")
            }

            override fun onSkippedVideo() {
                LogUtils.e("跳过视频播放回调")
            }

            override fun onVideoComplete() {
                LogUtils.e("视频播放完毕的回调")
            }
        })

        //在获取到广告后展示
        mttFullVideoAd?.showFullScreenVideoAd(this, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null)

    }
}
