/*
 * Loads ads from two ad SDKs and reports the results to the UI through LiveData. The backend calls
 * videoType and videoNoReward return which network to use (cid) and its appid. That id is written
 * into the global AppConstance before the response is published, and every load method reads it
 * when initializing its SDK, so a config call has to succeed before any ad load. The splash loads
 * post true to isGoToMainActivityLiveData when the splash is skipped, runs out, times out or
 * fails. The native loads and the CSJ splash hand their View to viewAdLiveData for the screen to
 * attach, while the reward videos play as soon as they load and post true to
 * rewardVerifyAdLiveData when a reward is granted. The shared LoadingDialog opened by videoType is
 * closed either by its failure path or by the reward-video callbacks.
 */
package com.ixronia.hunt.mode

import android.app.Activity
import android.app.Application
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.MutableLiveData

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.module.lemlin.LoadingDialog
import com.module.lemlin.base.BaseApplication
import com.module.lemlin.base.BaseViewModel
import com.module.lemlin.mode.ViewModelSubscribe
import com.module.lemlin.rxhttp.HttpServiceResponse
import com.qq.e.ads.nativ.ADSize
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.managers.GDTADManager
import com.qq.e.comm.util.AdError
import com.ixronia.hunt.R
import com.ixronia.hunt.api.videoEnd
import com.ixronia.hunt.api.videoNoReward
import com.ixronia.hunt.api.videoType
import com.ixronia.hunt.app.AppConstance
import com.ixronia.hunt.dialog.LoadingDialog2
import com.ixronia.hunt.entity.VideoEndResponse
import com.ixronia.hunt.entity.VideoTypeResponse

/**
 * Backend subscriptions are added to the inherited dispose container so they can be dropped
 * together. Every ad callback here publishes with postValue, so SDK callbacks arriving off the
 * main thread can still update the LiveData fields.
 */
open class AdViewMode(application: Application) : BaseViewModel(application) {

    //视频类型返回
    val videoTypeLiveData = MutableLiveData<HttpServiceResponse<VideoTypeResponse>>()

    //视频类型返回
    val videoNoRewardLiveData = MutableLiveData<HttpServiceResponse<VideoTypeResponse>>()

    //视频结束返回
    val videoEndLiveData = MutableLiveData<HttpServiceResponse<VideoEndResponse>>()

    //跳转到Main
    val isGoToMainActivityLiveData = MutableLiveData<Boolean>()

    //广告
    val viewAdLiveData = MutableLiveData<View?>()

    //奖励验证回调
    val rewardVerifyAdLiveData = MutableLiveData<Boolean>()

    //是否奖励验证回调
    var isRewardVerifyAdSign = false

    /**
     * Requests the ad-network config for the given advertisement type, which is 1 when omitted.
     * Unlike videoType, it shows no loading dialog, and it publishes to videoNoRewardLiveData
     * instead.
     */
    fun videoNoReward(advertisementType: Int = 1) {
        dispose.add(videoNoReward(advertisementType, object : ViewModelSubscribe<VideoTypeResponse>(videoNoRewardLiveData) {
            override fun onSuccess(resp: VideoTypeResponse) {
                // cid selects which global id is overwritten, and a cid other than 1 or 2 changes
                // neither id but the response is still published.
                if (resp.data.cid == 1) {  //1、穿山甲，2、优量汇
                    AppConstance.APP_ID_CSJ = resp.data.appid
                } else if (resp.data.cid == 2) {
                    AppConstance.APP_ID_YLH = resp.data.appid
                }
                // The id is stored before super.onSuccess publishes the response, so an observer
                // that reacts by calling a load method already sees the new appid.
                super.onSuccess(resp)
            }
        }))
    }

    /**
     * Same config handling as videoNoReward, but it uses a caller-built parameter map and wraps
     * the request in the shared LoadingDialog.
     */
    fun videoType(maps: Map<String, Any>) {
        dispose.add(videoType(maps, object : ViewModelSubscribe<VideoTypeResponse>(videoTypeLiveData) {
            override fun onStart() {
                super.onStart()
                // Shown on the application context. On success it is not closed here; the
                // reward-video callbacks close it (CSJ onError and onRewardVideoAdLoad, YLH
                // onADLoad and onError).
                LoadingDialog.show(BaseApplication.INSTANCE, R.layout.dialog_load_style_1)
            }

            override fun onSuccess(resp: VideoTypeResponse) {
                if (resp.data.cid == 1) {  //1、穿山甲，2、优量汇
                    AppConstance.APP_ID_CSJ = resp.data.appid
                } else if (resp.data.cid == 2) {
                    AppConstance.APP_ID_YLH = resp.data.appid
                }
                // For example, a response with cid 2 updates only APP_ID_YLH, and APP_ID_CSJ keeps
                // whatever value it had.
                super.onSuccess(resp)
            }

            // No ad load follows a failed config call, so the dialog is closed here after the base
            // class has published the error.
            override fun onFailure(throwable: Throwable) {
                super.onFailure(throwable)
                LoadingDialog.dismiss()
            }
        }))
    }

    /**
     * Reports the end of the video log entry named by videoLogId. The plain ViewModelSubscribe has
     * no overrides, so the outcome goes to videoEndLiveData untouched.
     */
    fun videoEnd(videoLogId: String) {
        dispose.add(videoEnd(videoLogId, ViewModelSubscribe(videoEndLiveData)))
    }

    /**
     * 穿山甲
     */
    private fun getTTAdNative(mActivity: Activity): TTAdNative {
        // 创建TTAdManager
        val mTTAdManager = TTAdSdk.init(
            mActivity, TTAdConfig.Builder().appId(AppConstance.APP_ID_CSJ) //必填，使用默认配置
                .useTextureView(true) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .debug(true) //测试阶段打开，可以通过日志排查问题，上线时删除该行代码
                .directDownloadNetworkType(
                    TTAdConstant.NETWORK_STATE_WIFI, TTAdConstant.NETWORK_STATE_3G
                ) //允许直接下载的网络状态集合
                .supportMultiProcess(true) //是否支持多进程，true支持
                .needClearTaskReset().build()
        )
        //创建TTAdNative对象，用于调用广告请求接口
        return mTTAdManager.createAdNative(mActivity)
    }

    //开屏广告
    fun loadSplashAdCSJ(
        mActivity: Activity,
        codeId: String = "CSJ_SPLASH_CODE_ID"
    ) {
        // getTTAdNative initializes the SDK again with the current APP_ID_CSJ on every call and
        // builds a new TTAdNative bound to this activity. The slot asks for splash images sized
        // 1080 by 1920.
        getTTAdNative(mActivity).loadSplashAd(
            AdSlot.Builder().setCodeId(codeId)
                .setImageAcceptedSize(1080, 1920)
                .build(),
            object : TTAdNative.SplashAdListener {
                override fun onSplashAdLoad(ad: TTSplashAd?) {
                    // A null ad returns without posting to either LiveData.
                    if (ad == null) {
                        return
                    }
                    // The splash view is handed to the observer to place on screen; the
                    // interaction listener is attached afterwards on the same ad object.
                    viewAdLiveData.postValue(ad.splashView)
                    ad.setSplashInteractionListener(object : TTSplashAd.AdInteractionListener {
                        override fun onAdClicked(
                            view: View?,
                            type: Int
                        ) {
                            LogUtils.e("=========onAdClicked=======")
                        }

                        override fun onAdShow(
                            view: View?,
                            type: Int
                        ) {
                            LogUtils.e("=========onAdShow=======")
                        }

                        // A skip and the natural end of the countdown both lead to the same true
                        // signal as a failed load.
                        override fun onAdSkip() {
                            isGoToMainActivityLiveData.postValue(true)
                        }

                        override fun onAdTimeOver() {
                            isGoToMainActivityLiveData.postValue(true)
                        }
                    })
                }

                // Load timeout and load error also post true, so the app moves on whether or not a
                // splash was shown.
                override fun onTimeout() {
                    isGoToMainActivityLiveData.postValue(true)
                }

                override fun onError(
                    code: Int,
                    message: String?
                ) {
                    isGoToMainActivityLiveData.postValue(true)
                }
            })
    }

    //激励视频广告
    fun loadRewardVideoAdCSJ(
        mActivity: Activity,
        codeId: String = "CSJ_REWARD_VIDEO_CODE_ID"
    ) {
        // Loads a CSJ reward video and plays it straight away. The loading dialog from videoType
        // is closed on both the error path and the load path.
        getTTAdNative(mActivity).loadRewardVideoAd(
            AdSlot.Builder().setCodeId(codeId)
                .build(),
            object : TTAdNative.RewardVideoAdListener {
                override fun onError(
                    code: Int,
                    message: String?
                ) {
                    LoadingDialog.dismiss()
                    // Code and message are joined with no separator, so code 5 with message m
                    // shows as 5m.
                    ToastUtils.showShort("$code$message")
                }

                override fun onRewardVideoAdLoad(ad: TTRewardVideoAd?) {
                    LoadingDialog.dismiss()
                    // With a null ad, neither the listener nor showRewardVideoAd runs, and the
                    // dialog has already been closed above.
                    ad?.setRewardAdInteractionListener(object :
                        TTRewardVideoAd.RewardAdInteractionListener {
                        override fun onAdShow() {

                        }

                        override fun onAdVideoBarClick() {

                        }

                        override fun onAdClose() {

                        }

                        override fun onVideoComplete() {

                        }

                        override fun onVideoError() {
                            ToastUtils.showShort("视频广告播放错误")
                        }

                        override fun onRewardVerify(
                            rewardVerify: Boolean,
                            rewardAmount: Int,
                            rewardName: String,
                            error: Int,
                            errorMsg: String
                        ) {
                            // A reward counts only when the SDK verifies it and reports error 0.
                            // For example, rewardVerify true with error 1 shows the errorMsg toast
                            // and posts nothing.
                            if (rewardVerify && error == 0) {
                                // This class only ever posts true to rewardVerifyAdLiveData, on
                                // this path and on the YLH onReward path.
                                rewardVerifyAdLiveData.postValue(true)
                            } else {
                                ToastUtils.showShort("奖励验证回调错误：$errorMsg")
                            }
                        }

                        override fun onSkippedVideo() {
                        }
                    })
                    // Shown as soon as the load callback fires, without waiting for
                    // onRewardVideoCached, using a custom scene labelled scenes_test.
                    ad?.showRewardVideoAd(mActivity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test")
                }

                override fun onRewardVideoCached() {

                }

            }
        )
    }

    //原生模板渲染广告
    fun loadNativeExpressAdCSJ(
        mActivity: Activity,
        codeId: String = "CSJ_NATIVE_EXPRESS_CODE_ID"
    ) {
        // Requests exactly one template ad, and only ads[0] is used.
        getTTAdNative(mActivity).loadNativeExpressAd(
            AdSlot.Builder().setCodeId(codeId)
                .setAdCount(1).build(),
            object : TTAdNative.NativeExpressAdListener {
                override fun onError(
                    code: Int,
                    message: String?
                ) {
                    LogUtils.e("=========onError$code$message=======")
                    ToastUtils.showShort("$code$message")
                }

                override fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>?) {
                    // A null or empty list is ignored without any message, whereas onError shows a
                    // toast.
                    if (ads != null && ads.isNotEmpty()) {
                        val ttNativeExpressAd = ads[0]
                        //注册广告生命周期回调
                        ttNativeExpressAd.setExpressInteractionListener(object :
                            TTNativeExpressAd.ExpressAdInteractionListener {
                            override fun onAdClicked(
                                p0: View?,
                                p1: Int
                            ) {
                                LogUtils.e("=========onAdClicked=======")
                            }

                            override fun onAdShow(
                                view: View?,
                                p1: Int
                            ) {
                                LogUtils.e("=========onAdShow=======")
                            }

                            override fun onRenderSuccess(
                                view: View?,
                                p1: Float,
                                p2: Float
                            ) {
                                // The view is published only after a successful render, and the
                                // reported width and height are not used. A render failure is only
                                // logged, so viewAdLiveData keeps its previous value.
                                viewAdLiveData.postValue(view)
                            }

                            override fun onRenderFail(
                                p0: View?,
                                p1: String?,
                                p2: Int
                            ) {
                                LogUtils.e("=========onRenderFail=======")
                            }
                        })
                        //render方法一定要调用，否则广告不展示！！！
                        ttNativeExpressAd.render()
                    }
                }
            })
    }

    /**
     * 优量汇
     */

    private var mSplashAD: SplashAD? = null
    /**
     * Held in a field because its own load callback calls back into it: onADLoad runs showAD
     * through this reference. Each new load replaces it.
     */
    private var mRewardVideoAD: RewardVideoAD? = null
    /**
     * Keeps the current native loader referenced while its request is pending.
     */
    private var mNativeExpressAD: NativeExpressAD? = null
    /**
     * The last native view posted to observers; the next onADLoaded destroys it before putting a
     * new one in its place.
     */
    private var mNativeExpressADView: NativeExpressADView? = null

    //开屏广告
    fun loadSplashAdYLH(
        mActivity: Activity,
        codeId: String = "YLH_SPLASH_CODE_ID",
        container: ViewGroup
    ) {
        // Repeated before every YLH load, reading APP_ID_YLH as it stands at call time.
        GDTADManager.getInstance().initWith(BaseApplication.INSTANCE, AppConstance.APP_ID_YLH)
        // Assigned to mSplashAD before the fetch starts, because onADLoaded reaches the ad through
        // that field.
        mSplashAD = SplashAD(mActivity, codeId, object : SplashADListener {
            override fun onADExposure() {
                LogUtils.e("=======onADExposure======")
            }

            // Dismissal and onNoAD are the two callbacks that post true. Exposure, present, click
            // and tick only log.
            override fun onADDismissed() {
                LogUtils.e("=======onADDismissed======")
                isGoToMainActivityLiveData.postValue(true)
            }

            override fun onADPresent() {
                LogUtils.e("=======onADPresent======")
            }

            override fun onADLoaded(expireTimestamp: Long) {
                // fetchFullScreenAdOnly only fetches, so the ad is shown into the container here,
                // once loading has finished; the container starts hidden, as for the CSJ splash.
                container.visibility = View.VISIBLE
                mSplashAD?.showFullScreenAd(container)
            }

            override fun onNoAD(adError: AdError?) {
                LogUtils.e("=======onNoAD======" + adError?.errorCode.toString())
                isGoToMainActivityLiveData.postValue(true)
            }

            override fun onADClicked() {
                LogUtils.e("=======onADClicked======")
            }

            override fun onADTick(millisUntilFinished: Long) {
                LogUtils.e("=======onADTick======")
            }
        })
        // Starts fetching only; showing happens later in onADLoaded.
        mSplashAD?.fetchFullScreenAdOnly()
    }

    //激励视频广告
    fun loadRewardVideoAdYLH(
        mActivity: Activity,
        codeId: String = "YLH_REWARD_VIDEO_CODE_ID"
    ) {
        GDTADManager.getInstance().initWith(BaseApplication.INSTANCE, AppConstance.APP_ID_YLH)
        // Stored before loadAD runs so that onADLoad can show the ad through the field.
        mRewardVideoAD = RewardVideoAD(mActivity, codeId, object : RewardVideoADListener {
            override fun onADLoad() {
                LogUtils.e("======onADLoad======")
                LoadingDialog.dismiss()
                // Plays as soon as loading finishes, before onVideoCached may arrive.
                mRewardVideoAD?.showAD()
            }

            override fun onVideoCached() {
                LogUtils.e("======onVideoCached======")
            }

            override fun onADShow() {
                LogUtils.e("======onADShow======")

            }

            override fun onADExpose() {
                LogUtils.e("======onADExpose======")
            }

            // Any reward callback counts. The reward detail map is ignored and, unlike the CSJ
            // path, no verify flag or error code is checked.
            override fun onReward(p0: MutableMap<String, Any>?) {
                rewardVerifyAdLiveData.postValue(true)
            }

            override fun onADClick() {
                LogUtils.e("======onADClick======")
            }

            override fun onVideoComplete() {
                LogUtils.e("======onVideoComplete======")
            }

            override fun onADClose() {
                LogUtils.e("======onADClose======")
            }

            override fun onError(adError: AdError?) {
                LoadingDialog.dismiss()
                // Closes the dialog first. A null adError makes the toast end with the text null,
                // since Kotlin string concatenation writes null that way.
                ToastUtils.showShort("视频广告播放错误" + adError?.errorMsg)
            }
        })
        mRewardVideoAD?.loadAD()
    }

    fun loadNativeExpressAdYLH(mActivity: Activity, codeId: String = "YLH_NATIVE_EXPRESS_CODE_ID") {
        GDTADManager.getInstance().initWith(BaseApplication.INSTANCE, AppConstance.APP_ID_YLH)
        // FULL_WIDTH with AUTO_HEIGHT lets the template fill the container width and pick its own
        // height.
        mNativeExpressAD = NativeExpressAD(
            mActivity, ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), codeId,
            object : NativeExpressAD.NativeExpressADListener {
                override fun onADCloseOverlay(p0: NativeExpressADView?) {
                    LogUtils.e("=========onADCloseOverlay==========")
                }

                override fun onADLoaded(adList: MutableList<NativeExpressADView>?) {
                    LogUtils.e("=========onADLoaded==========")
                    // The previous view is destroyed before it is replaced, so only one YLH native
                    // view stays alive at a time.
                    if (mNativeExpressADView != null) {
                        mNativeExpressADView!!.destroy()
                    }
                    mNativeExpressADView = adList?.get(0)
                    mNativeExpressADView?.render()
                    // Posted right after render is called, without waiting for onRenderSuccess. A
                    // null adList leaves the field null and posts null.
                    viewAdLiveData.postValue(mNativeExpressADView)
                }

                override fun onADOpenOverlay(p0: NativeExpressADView?) {
                    LogUtils.e("=========onADOpenOverlay==========")
                }

                override fun onRenderFail(p0: NativeExpressADView?) {
                    LogUtils.e("=========onRenderFail==========")
                }

                override fun onADExposure(p0: NativeExpressADView?) {
                    LogUtils.e("=========onADExposure==========")
                }

                override fun onADClosed(p0: NativeExpressADView?) {
                    LogUtils.e("=========onADClosed==========")
                }

                override fun onADLeftApplication(p0: NativeExpressADView?) {
                    LogUtils.e("=========onADLeftApplication==========")
                }

                override fun onNoAD(adError: AdError?) {
                    LogUtils.e("=========onNoAD:" + adError?.errorCode + adError?.errorMsg + "==========")
                    // A null adError shows the word null, because toString on a null String?
                    // returns that text.
                    ToastUtils.showShort(adError?.errorMsg.toString())
                }

                override fun onADClicked(p0: NativeExpressADView?) {
                    LogUtils.e("=========onADClicked==========")
                }

                override fun onRenderSuccess(p0: NativeExpressADView?) {
                    LogUtils.e("=========onRenderSuccess==========")
                }
            })
        // Asks for a single ad, matching the one view taken in onADLoaded.
        mNativeExpressAD?.loadAD(1)
    }

    /**
     * Built lazily on first access, with the application context rather than an activity.
     */
    private val mLoadingDialog2: LoadingDialog2 by lazy { LoadingDialog2(BaseApplication.INSTANCE) }
}
