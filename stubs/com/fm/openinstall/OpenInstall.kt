// Stand-in: OpenInstall install attribution, not rebuilt; no network.
// Install data comes from the system properties "openinstall.install.data" and
// "openinstall.install.channel" (none when the data is unset). Wake-up data comes from the query
// parameters "data" and "channel" of the opening intent's data Uri (none when both are absent).
package com.fm.openinstall

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.fm.openinstall.listener.AppInstallAdapter
import com.fm.openinstall.listener.AppWakeUpAdapter
import com.fm.openinstall.model.AppData

object OpenInstall {
    private val main = Handler(Looper.getMainLooper())

    @JvmStatic
    fun init(context: Context) {}

    @JvmStatic
    fun getInstall(adapter: AppInstallAdapter) {
        val data = System.getProperty("openinstall.install.data") ?: return
        val channel = System.getProperty("openinstall.install.channel") ?: ""
        main.post { adapter.onInstall(AppData(channel, data)) }
    }

    @JvmStatic
    fun getWakeUp(intent: Intent?, adapter: AppWakeUpAdapter?) {
        val uri = intent?.data ?: return
        if (adapter == null || !uri.isHierarchical) return
        val data = uri.getQueryParameter("data")
        val channel = uri.getQueryParameter("channel")
        if (data == null && channel == null) return
        main.post { adapter.onWakeUp(AppData(channel ?: "", data ?: "")) }
    }
}
