/*
 * Groups miscellaneous endpoints behind one view model: config, ad-slot images, share images,
 * feedback and the friends list. Each public method starts one request, wraps one LiveData in a
 * ViewModelSubscribe and adds the Disposable to dispose. No method calls another, so the requests
 * are independent and may be made in any order.
 */
package com.ixronia.hunt.mode

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.module.lemlin.base.BaseViewModel
import com.module.lemlin.mode.ViewModelSubscribe
import com.module.lemlin.rxhttp.HttpServiceData
import com.module.lemlin.rxhttp.HttpServiceResponse
import com.ixronia.hunt.api.otherAddFeedback
import com.ixronia.hunt.api.otherGetConfig
import com.ixronia.hunt.api.otherGetFriendsList
import com.ixronia.hunt.api.otherGetImage
import com.ixronia.hunt.api.otherShareImage
import com.ixronia.hunt.entity.BuddyResponse
import com.ixronia.hunt.entity.OtherConfigResponse
import com.ixronia.hunt.entity.OtherImageResponse
import com.ixronia.hunt.entity.OtherUrlResponse

//其他url
class OtherViewMode(application: Application) : BaseViewModel(application) {
    val otherConfigLiveData =
        MutableLiveData<HttpServiceResponse<OtherConfigResponse>>()//配置
    val otherImageLiveData =
        MutableLiveData<HttpServiceResponse<OtherImageResponse>>()//广告位图片地址
    val otherUrlLiveData =
        MutableLiveData<HttpServiceResponse<OtherUrlResponse>>()//自定义图片
    /**
     * Only otherAddFeedback uses this field, so its observer sees feedback outcomes alone.
     */
    val baseLiveData =
        MutableLiveData<HttpServiceResponse<HttpServiceData>>()//basic
    val buddyListLiveData =
        MutableLiveData<HttpServiceResponse<BuddyResponse>>()//好友列表

    /**
     * 获取配置
     */
    fun otherGetConfig(name: String) {
        // name is passed through unchanged; results for every name share otherConfigLiveData.
        dispose.add(otherGetConfig(name, ViewModelSubscribe(otherConfigLiveData)))
    }

    /**
     * 广告位图片地址
     */
    fun otherGetImage(name: String) {
        dispose.add(otherGetImage(name, ViewModelSubscribe(otherImageLiveData)))
    }

    /**
     * 自定义分享
     */
    fun otherShareImage(type: Int, card_id: Int = 0) {
        // Ids go out as strings; card_id defaults to 0 and is then sent as "0".
        dispose.add(otherShareImage(
            type.toString(),
            card_id.toString(),
            ViewModelSubscribe(otherUrlLiveData)
        ))
    }

    /**
     * 建议反馈
     */
    fun otherAddFeedback(content: String, type: Int) {
        // content and type are forwarded as given, with no check here for empty text.
        dispose.add(
            otherAddFeedback(content, type, ViewModelSubscribe(baseLiveData)))
    }

    /**
     * 好友列表
     */
    fun otherGetFriendsList() {
        dispose.add(
            otherGetFriendsList(ViewModelSubscribe(buddyListLiveData)))
    }
}
