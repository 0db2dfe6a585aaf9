/*
 * Holds constant shared-preference key names and an image URL, plus two app ID values declared var
 * so other code can reassign them.
 */
package com.ixronia.hunt.app

object AppConstance {

    const val KEY_NAME_GUIDE = "KEY_NAME_GUIDE"

    //用户唯一字符串
    const val KEY_NAME_UUID_IMEI = "KEY_NAME_UUID_IMEI"

    const val KEY_NAME_PARENT_ID = "KEY_NAME_PARENT_ID"

    //同意用户协议
    const val KEY_NAME_PROTOCOL = "KEY_NAME_PROTOCOL"

    //包名渠道
    const val KEY_NAME_CHANNEL = "KEY_NAME_CHANNEL"

    const val URL_IMAGE = "http://img.example"

    var APP_ID_YLH = "YOUR_YLH_APP_ID"

    var APP_ID_CSJ = "YOUR_CSJ_APP_ID"

}
