/*
 * Adds card giving and receiving to what TaskViewMode already offers the main activity. Both
 * requests take string ids and report into the single giveLiveData, so its observer cannot tell
 * from the field alone which call produced a result.
 */
package com.ixronia.hunt.mode

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.module.lemlin.mode.ViewModelSubscribe
import com.module.lemlin.rxhttp.HttpServiceData
import com.module.lemlin.rxhttp.HttpServiceResponse
import com.ixronia.hunt.api.cardReceiveCart
import com.ixronia.hunt.api.cardUserGiveCard

//主activity viewModel
class MainViewMode(application: Application) : TaskViewMode(application) {
    val giveLiveData =
        MutableLiveData<HttpServiceResponse<HttpServiceData>>()//赠送卡片

    /**
     * 赠送卡片
     */
    fun cardUserGiveCard(cartId: String, receiveUserId: String) {
        dispose.add(cardUserGiveCard(cartId, receiveUserId, ViewModelSubscribe(giveLiveData)))
    }

    /**
     * 领取卡片
     */
    fun cardReceiveCart(giveId: String) {
        dispose.add(cardReceiveCart(giveId, ViewModelSubscribe(giveLiveData)))
    }
}
