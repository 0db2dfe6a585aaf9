package com.ixronia.hunt.config

import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.module.lemlin.base.BaseApplication
import com.ixronia.hunt.app.AppConstance

/**
 * The app's Pangle (CSJ) ad manager, set up once with AppConstance.APP_ID_CSJ on first use.
 */
object TTAdManagerHolder {

    private val manager: TTAdManager by lazy {
        // TTAdSdk.init runs inside the lazy, so the SDK starts on the first get() and every later
        // call returns that same manager.
        TTAdSdk.init(
            BaseApplication.INSTANCE,
            TTAdConfig.Builder().appId(AppConstance.APP_ID_CSJ).build()
        )
    }

    fun get(): TTAdManager = manager
}
