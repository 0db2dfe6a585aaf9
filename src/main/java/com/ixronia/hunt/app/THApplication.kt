/*
 * Sets up networking and the third-party SDKs when the application process starts. onCreate gives
 * RxHttp the shared OkHttp builder with logging added. It also registers a hook that stamps each
 * request with token, version and channel headers. Umeng analytics and OpenInstall are then
 * initialised. The Kwai Turbo agent is initialised only in the process whose name equals the
 * package name. The companion holds the header names and a userInfo slot shared across the app.
 */
package com.ixronia.hunt.app

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import androidx.multidex.MultiDex
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.SPStaticUtils
import com.fm.openinstall.OpenInstall
import com.kwai.monitor.log.TurboAgent
import com.kwai.monitor.log.TurboConfig
import com.module.lemlin.base.BaseApplication
import com.ixronia.hunt.api.subscribe.HttpServiceFactory
import com.ixronia.hunt.entity.UserInfo
import com.umeng.analytics.AnalyticsConfig
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import rxhttp.RxHttp

class THApplication : BaseApplication() {
    companion object {
        private const val KEY_HTTP_TOKEN = "token"
        private const val KEY_HTTP_VERSION = "version"
        private const val KEY_HTTP_CHANNEL = "channel"
        var userInfo: UserInfo? = null
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex is installed here, before onCreate, so classes from secondary dex files can
        // load during startup.
        MultiDex.install(base)
    }

    override fun onCreate() {
        super.onCreate()
        // LoggingInterceptor is added after TokenInterceptor, so each attempt is logged, including
        // a 401 retry.
        RxHttp.init(HttpServiceFactory.client().addInterceptor(HttpServiceFactory.LoggingInterceptor()).build())
        RxHttp.setDebug(true)
        RxHttp.setOnParamAssembly {
            // The token is read again for every request, so a token saved by subscribe applies to
            // later requests. A missing or empty token adds no header.
            SPStaticUtils.getString(KEY_HTTP_TOKEN, null).let { token ->
                if (!token.isNullOrEmpty())
                    it.addHeader(KEY_HTTP_TOKEN, token)
            }
            it.addHeader(KEY_HTTP_VERSION, AppUtils.getAppVersionName())
            it.addHeader(KEY_HTTP_CHANNEL, AnalyticsConfig.getChannel(this))
            return@setOnParamAssembly it
        }

        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "")
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)

        OpenInstall.init(INSTANCE)

        // Other processes of the app skip Turbo. A null process name also fails this comparison.
        if (packageName == getProcessName(this)) {
            val config = TurboConfig.TurboConfigBuilder.create(this)
                .setAppId("YOUR_KWAI_APP_ID")//快手App id
                .setAppName("YOUR_KWAI_APP_NAME")//快手App名字
                .setEnableDebug(true)
                .build()
            TurboAgent.init(config)
        }
    }

    private fun getProcessName(context: Context): String? {
        var processName: String? = null
        // Any exception is printed, and the method then returns null unless a match was already
        // found.
        try {
            val mypid = Process.myPid()
            val mActivityManager = context.getSystemService(ACTIVITY_SERVICE) as ActivityManager
            for (info in mActivityManager.runningAppProcesses) {
                if (info.pid == mypid) {
                    processName = info.processName
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return processName
    }

}
