/*
 * Top-level holders for the QQ and WX SDK handles, built lazily from BaseApplication.INSTANCE,
 * plus cached install checks and a shared QQ callback. Each lazy value is computed on its first
 * read and then reused. Because of that, each install check and its toast run at most once per
 * process, and a later install or removal is not seen.
 */
package com.module.lemlin.util

import com.blankj.utilcode.util.ToastUtils
import com.module.lemlin.base.BaseApplication
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError

/** QQ_APP_ID */
const val QQ_APP_ID = "YOUR_QQ_APP_ID"
/** 微信_APP_ID */
const val WX_APP_ID = "YOUR_WX_APP_ID"
/** 缩略图 尺寸 */
const val THUMB_SIZE = 150

/**
* QQ分享或登录 IUiListener
*/
val iUiListener: IUiListener = object : IUiListener {
    override fun onComplete(response: Any?) {
    }

    override fun onCancel() {
    }

    override fun onError(uiError: UiError?) {
        // Only errors give feedback. Complete, cancel and warning do nothing, so QQ login and
        // share results are not passed on to callers.
        ToastUtils.showShort(uiError.toString())
    }

    override fun onWarning(warning: Int) {
    }
}

/** IWXAPI */
val iwxapi: IWXAPI by lazy {
    return@lazy WXAPIFactory.createWXAPI(BaseApplication.INSTANCE, WX_APP_ID)
}

/** IWXAPI - isWXAppInstalled */
val isWXAppInstalled by lazy {
    return@lazy when (iwxapi.isWXAppInstalled) {
        false -> {
            ToastUtils.showShort("请检查手机是否已安装微信")
            false
        }
        else -> iwxapi.isWXAppInstalled
    }
}

/** Tencent */
val iqqapi: Tencent by lazy {
    return@lazy Tencent.createInstance(QQ_APP_ID, BaseApplication.INSTANCE)
}

/** Tencent - isQQAppInstalled */
val isQQAppInstalled by lazy {
    return@lazy when (iqqapi.isQQInstalled(BaseApplication.INSTANCE)) {
        false -> {
            ToastUtils.showShort("请检查手机是否已安装QQ")
            false
        }
        else -> iqqapi.isQQInstalled(BaseApplication.INSTANCE)
    }
}
