/*
 * Builds share requests for WX and QQ and hands them to the shared SDK handles from ApiUtil. Each
 * entry point first checks the cached install flag. WX requests carry a media message, a scene and
 * a transaction id based on the time. QQ requests are Bundles of keyed fields, posted to a Handler
 * before shareToQQ runs with iUiListener.
 */
package com.module.lemlin.util

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler

import com.blankj.utilcode.util.ToastUtils
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject

import java.io.ByteArrayOutputStream

/**
 * 微信分享
 */

// 微信分享图片
fun wxShareImage(mBitmap: Bitmap, mTargetScene: Int = SendMessageToWX.Req.WXSceneSession) {
    if (isWXAppInstalled.not()) return

    val imageObject = WXImageObject(mBitmap)
    val mediaMessage = WXMediaMessage()
    // 缩略图生成后未被使用
    Bitmap.createScaledBitmap(mBitmap, THUMB_SIZE, THUMB_SIZE, true)
    mediaMessage.mediaObject = imageObject

    // The caller's bitmap is recycled here, so it must not be drawn again after this call.
    mBitmap.recycle()

    val req = SendMessageToWX.Req()
    req.transaction = buildTransaction("img")
    req.message = mediaMessage
    req.scene = mTargetScene
    iwxapi.sendReq(req)
}

fun wxShareImage(path: String, mTargetScene: Int = SendMessageToWX.Req.WXSceneSession) {
    val bitmap: Bitmap
    try {
        // If decoding throws, a toast is shown and the function returns before any WX request is
        // built.
        bitmap = BitmapFactory.decodeFile(path)
    } catch (e: Exception) {
        ToastUtils.showShort("非法的图片地址")
        return
    }
    wxShareImage(bitmap, mTargetScene)
}

// 微信分享连接
fun wxShareLink(
    mTitle: String,
    mDesc: String,
    mUrl: String,
    mBitmap: Bitmap? = null,
    mTargetScene: Int = SendMessageToWX.Req.WXSceneSession
) {
    if (isWXAppInstalled.not()) return
    val mWebPage = WXWebpageObject().apply { webpageUrl = mUrl }
    val mMediaMessage = WXMediaMessage(mWebPage)
    mMediaMessage.title = mTitle
    mMediaMessage.description = mDesc
    // The thumbnail bytes come from bmpToByteArray, which also recycles mBitmap.
    if(mBitmap!=null) mMediaMessage.thumbData = bmpToByteArray(mBitmap, true)
    val req = SendMessageToWX.Req()
    req.transaction = buildTransaction("web")
    req.message = mMediaMessage
    req.scene = mTargetScene
    iwxapi.sendReq(req)
}

// QQ分享图片
fun qqShareImage(
    activity: Activity,
    path: String
) {
    if (isQQAppInstalled.not()) return
    val params = Bundle()
    params.putInt("req_type", 5)
    params.putString("imageLocalUrl", path)
    // Handler() binds to the Looper of the calling thread, so this must be called from a thread
    // that has one. The share runs on a later pass of that loop.
    Handler().post { iqqapi.shareToQQ(activity, params, iUiListener) }
}

// QQ分享链接
fun qqShareLink(
    activity: Activity,
    title: String,
    desc: String,
    url: String,
    image: String? = null
) {
    if (isQQAppInstalled.not()) return
    val params = with(Bundle()){
        putInt("req_type", 1)
        putString("title", title)
        putString("summary", desc)
        putString("targetUrl", url)
        if (image != null) putString("imageUrl", image)  // 图片url地址
        this
    }
    Handler().post { iqqapi.shareToQQ(activity, params, iUiListener) }
}

/**
 * 生成唯一请求标识
 */
fun buildTransaction(type: String? = null): String {
    // With type "web" the id is "web" followed by the current millisecond count, and with no type
    // it is just the count. Two calls in the same millisecond therefore get equal ids.
    return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
}

/**
 * bmp转byte[]
 * @param  needRecycle 是否回收 bmp
 */
fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
    // width and height both take the shorter side. A 300×200 bitmap becomes a 200×200 square
    // copied from its top-left corner.
    var width = if (bmp.height > bmp.width) bmp.width else bmp.height
    var height = if (bmp.height > bmp.width) bmp.width else bmp.height
    val output = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
    val canvas = Canvas(output)
    while (true) {
        canvas.drawBitmap(bmp, Rect(0, 0, width, height), Rect(0, 0, width, height), null)
        if (needRecycle) bmp.recycle()
        val baos = ByteArrayOutputStream()
        // The square is compressed as JPEG at quality 100, and output is recycled once its bytes
        // are in the stream.
        output.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        output.recycle()
        return try {
            val result = baos.toByteArray()
            baos.close()
            result
        } catch (e: Exception) {
            width = bmp.height
            height = bmp.height
            continue
        }
    }
}
