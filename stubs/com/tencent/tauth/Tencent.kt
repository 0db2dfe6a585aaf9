// Stand-in: the QQ SDK, not rebuilt. Share and login hand an intent to the QQ app
// (package com.tencent.mobileqq) with the params as extras, and tell the listener.
package com.tencent.tauth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle

interface IUiListener {
    fun onComplete(response: Any?)
    fun onError(uiError: UiError?)
    fun onCancel()
    fun onWarning(warning: Int)
}

class UiError(@JvmField val errorCode: Int, @JvmField val errorMessage: String?, @JvmField val errorDetail: String?) {
    override fun toString() = "errorCode: $errorCode, errorMsg: $errorMessage, errorDetail: $errorDetail"
}

class Tencent private constructor(private val appId: String) {

    fun isQQInstalled(context: Context): Boolean = try {
        context.packageManager.getPackageInfo(QQ_PACKAGE, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    /** Sends ACTION_SEND to QQ with the share params as extras. */
    fun shareToQQ(activity: Activity, params: Bundle, listener: IUiListener) {
        start(activity, Intent(Intent.ACTION_SEND).putExtras(params), listener)
    }

    /** Sends ACTION_VIEW to QQ with extras "appid" and "scope". */
    fun login(activity: Activity, scope: String, listener: IUiListener): Int {
        start(activity, Intent(Intent.ACTION_VIEW).putExtra("appid", appId).putExtra("scope", scope), listener)
        return 0
    }

    private fun start(activity: Activity, intent: Intent, listener: IUiListener) {
        try {
            activity.startActivity(intent.setPackage(QQ_PACKAGE))
            // Reports completion as soon as QQ starts; the real SDK answers once QQ returns its
            // result.
            listener.onComplete(null)
        } catch (e: Exception) {
            listener.onError(UiError(-6, e.message, null))
        }
    }

    companion object {
        private const val QQ_PACKAGE = "com.tencent.mobileqq"

        @JvmStatic
        fun createInstance(appId: String, context: Context) = Tencent(appId)
    }
}
