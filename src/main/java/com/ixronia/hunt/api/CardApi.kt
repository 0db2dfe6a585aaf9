/*
 * Client calls for the card endpoints: listing, exchanging, giving, receiving and the give
 * history. Reads use GET and changes use form POST. Each call builds an RxHttp request, parses the
 * reply into the named response class, hands it to the listener through subscribe and returns the
 * Disposable, which the caller uses to cancel.
 */
package com.ixronia.hunt.api

import com.module.lemlin.mode.SubscribeListener
import com.module.lemlin.rxhttp.HttpServiceData
import com.ixronia.hunt.api.subscribe.subscribe
import com.ixronia.hunt.entity.CardGiveResponse
import com.ixronia.hunt.entity.CardListResponse

import io.reactivex.rxjava3.disposables.Disposable

import rxhttp.RxHttp

/**
 * 卡片列表
 */
fun cardList(listener: SubscribeListener<CardListResponse>): Disposable {
    val observable = RxHttp.get("/api/cart/cart_list")
        .asClass(CardListResponse::class.java)
    return observable.subscribe(listener)
}

/**
 * 卡片兑换
 */
fun cardExchange(cartId: Int, exchangeCartId: Int, listener: SubscribeListener<HttpServiceData>): Disposable {
    // Both card ids are sent, and the reply is only the generic HttpServiceData, which carries no
    // card list.
    val observable = RxHttp.postForm("/api/cart/exchange_cart")
        .add("cart_id", cartId)
        .add("exchange_cart_id", exchangeCartId)
        .asClass(HttpServiceData::class.java)
    return observable.subscribe(listener)
}

/**
 * Gives a card to another user; here the ids are sent as strings, unlike the Int card ids that
 * cardExchange takes.
 */
fun cardUserGiveCard(cartId: String, receiveUserId: String, listener: SubscribeListener<HttpServiceData>): Disposable {
    val observable = RxHttp.postForm("/api/cart/user_give_cart")
        .add("cart_id", cartId)
        .add("receive_user_id", receiveUserId)
        .asClass(HttpServiceData::class.java)
    return observable.subscribe(listener)
}

/**
 * 卡片领取
 */
fun cardReceiveCart(giveId: String, listener: SubscribeListener<HttpServiceData>): Disposable {
    val observable = RxHttp.postForm("/api/cart/receive_cart")
        .add("give_id", giveId)
        .asClass(HttpServiceData::class.java)
    return observable.subscribe(listener)
}

/**
 * 赠送记录
 */
fun cardGiveCartLog(page: Int, limit: Int, listener: SubscribeListener<CardGiveResponse>): Disposable {
    // page and limit are added as query parameters of the GET.
    val observable = RxHttp.get("/api/cart/give_cart_log")
        .add("page", page)
        .add("limit", limit)
        .asClass(CardGiveResponse::class.java)
    return observable.subscribe(listener)
}
