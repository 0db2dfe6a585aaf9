/*
 * Wraps the general index and friends-list endpoints. Each function fills an RxHttp GET query or
 * POST form, parses the reply with asClass into its response class, and hands it with the listener
 * to the shared subscribe extension. Calls are independent and are sent without any delay.
 */
package com.ixronia.hunt.api

import com.module.lemlin.mode.SubscribeListener
import com.module.lemlin.rxhttp.HttpServiceData
import com.ixronia.hunt.api.subscribe.subscribe
import com.ixronia.hunt.entity.BuddyResponse
import com.ixronia.hunt.entity.OtherAppResponse
import com.ixronia.hunt.entity.OtherConfigResponse
import com.ixronia.hunt.entity.OtherImageResponse
import com.ixronia.hunt.entity.OtherUrlResponse

import rxhttp.RxHttp

/**
 * Both content and type go in the form body, and the reply is parsed as the generic
 * HttpServiceData.
 */
fun otherAddFeedback(
    content: String,type: Int,
    listener: SubscribeListener<HttpServiceData>
) = RxHttp.postForm("/api/index/add_feedback")
    .add("content", content)
    .add("type", type)
    .asClass(HttpServiceData::class.java).subscribe(listener)

/**
 * name is sent as the only query parameter.
 */
fun otherGetConfig(
    name: String,
    listener: SubscribeListener<OtherConfigResponse>
) = RxHttp.get("/api/index/get_config")
    .add("name", name)
    .asClass(OtherConfigResponse::class.java).subscribe(listener)

/**
 * Same shape as otherGetConfig, on the image path.
 */
fun otherGetImage(
    name: String,
    listener: SubscribeListener<OtherImageResponse>
) = RxHttp.get("/api/index/get_image")
    .add("name", name)
    .asClass(OtherImageResponse::class.java).subscribe(listener)

/**
 * The cartId argument is sent under the cart_id key.
 */
fun otherShareImage(
    type: String,
    cartId: String,
    listener: SubscribeListener<OtherUrlResponse>
) = RxHttp.get("/api/index/share_image")
    .add("type", type)
    .add("cart_id", cartId)
    .asClass(OtherUrlResponse::class.java).subscribe(listener)
/**
 * 请求版本号
 */
fun otherGetVersion(
    version: String,
    listener: SubscribeListener<OtherAppResponse>
) = RxHttp.postForm("/api/index/get_version")
    .add("version", version)
    .asClass(OtherAppResponse::class.java).subscribe(listener)


/**
 * A POST with no form fields added here.
 */
fun otherGetFriendsList(
    listener: SubscribeListener<BuddyResponse>
) = RxHttp.postForm("/api/user/get_friends_list")
    .asClass(BuddyResponse::class.java).subscribe(listener)
