/*
 * Wraps the card endpoints for the UI. Each public method hands an API call a ViewModelSubscribe
 * built on one of the LiveData fields, then adds the returned Disposable to dispose, which is
 * inherited through AdViewMode. Callers observe the fields rather than getting return values.
 * Exchanging cards is the only chained step: once it succeeds, the card list is requested again.
 */
package com.ixronia.hunt.mode

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.module.lemlin.mode.ViewModelSubscribe
import com.module.lemlin.rxhttp.HttpServiceData
import com.module.lemlin.rxhttp.HttpServiceResponse
import com.ixronia.hunt.api.cardExchange
import com.ixronia.hunt.api.cardGiveCartLog
import com.ixronia.hunt.api.cardList
import com.ixronia.hunt.api.otherShareImage
import com.ixronia.hunt.entity.CardGiveResponse
import com.ixronia.hunt.entity.CardListResponse
import com.ixronia.hunt.entity.OtherUrlResponse

//卡片模块
class CardViewMode(application: Application) : AdViewMode(application) {
    val cardListLiveData =
        MutableLiveData<HttpServiceResponse<CardListResponse>>()//我的卡片列表
    val baseLiveData =
        MutableLiveData<HttpServiceResponse<HttpServiceData>>()//basic
    val cardGiveLiveData =
        MutableLiveData<HttpServiceResponse<CardGiveResponse>>()//可赠送卡片列表
    val otherUrlLiveData =
        MutableLiveData<HttpServiceResponse<OtherUrlResponse>>()//自定义图片

    /**
     * 卡片列表
     */
    fun cardList() {
        dispose.add(cardList(
            ViewModelSubscribe(cardListLiveData)
        ))
    }

    /**
     * 可赠送卡片列表
     */
    fun cardGiveCartLog(page: Int = 1, limit: Int = 500) {
        // Defaults request page 1 with a limit of 500 entries.
        dispose.add(cardGiveCartLog(
            page,
            limit,
            ViewModelSubscribe(cardGiveLiveData)
        ))
    }

    /**
     * 兑换卡片
     */
    fun cardExchange(cartId: Int, exchangeCartId: Int) {
        dispose.add(
            cardExchange(cartId, exchangeCartId, object : ViewModelSubscribe<HttpServiceData>(
                baseLiveData
            ) {
                // super runs first so baseLiveData gets the exchange result before cardList()
                // starts a fresh request into cardListLiveData.
                override fun onSuccess(resp: HttpServiceData) {
                    super.onSuccess(resp)
                    cardList()
                }
            }))
    }

    /**
     * 自定义分享
     */
    fun otherShareImage(type: Int, card_id: Int = 0) {
        // Both ids are sent as strings; with the default card_id of 0 the request carries "0".
        dispose.add(otherShareImage(
            type.toString(),
            card_id.toString(),
            ViewModelSubscribe(otherUrlLiveData)
        ))
    }
}
