// Stand-in: Kwai's TurboAgent reporting, not rebuilt; takes the calls and sends nothing.
package com.kwai.monitor.log

import android.content.Context

class TurboConfig private constructor() {
    class TurboConfigBuilder private constructor() {
        /**
         * Every setting is dropped; build gives an empty config.
         */
        fun setAppId(appId: String) = this
        fun setAppName(appName: String) = this
        fun setEnableDebug(debug: Boolean) = this
        fun build() = TurboConfig()

        companion object {
            @JvmStatic
            fun create(context: Context) = TurboConfigBuilder()
        }
    }
}

object TurboAgent {
    @JvmStatic fun init(config: TurboConfig) {}
    @JvmStatic fun onAppActive() {}
    @JvmStatic fun onNextDayStay() {}
    @JvmStatic fun onWeekStay() {}
    @JvmStatic fun onPageResume() {}
    @JvmStatic fun onPagePause() {}
}
