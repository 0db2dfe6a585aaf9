/*
 * Wraps the account endpoints. Each function builds an RxHttp request, parses the body with
 * asClass, and passes it with the listener to the shared subscribe extension. Login and user info
 * use POST forms, while the third-party code and nickname calls are GETs with query parameters.
 */
package com.ixronia.hunt.api

import com.module.lemlin.mode.SubscribeListener
import com.module.lemlin.rxhttp.HttpServiceData
import com.ixronia.hunt.api.subscribe.subscribe
import com.ixronia.hunt.entity.UserInfoResponse

import rxhttp.RxHttp

/**
 * Logs in with the device number at /api/user/device_number. parentId and type are always sent,
 * as 0 when the caller leaves them out.
 */
fun userLogin(
    deviceNumber: String,
    parentId: Int = 0,
    type:Int=0,
    listener: SubscribeListener<HttpServiceData>
) = RxHttp.postForm("/api/user/device_number")
    .add("device_number", deviceNumber)
    .add("parent_id", parentId)
    .add("type", type)
    .asClass(HttpServiceData::class.java).subscribe(listener)
/**
 * 请求用户信息
 */
fun userInfo(
    listener: SubscribeListener<UserInfoResponse>
) = RxHttp.postForm("/api/user/get_user_info").asClass(UserInfoResponse::class.java).subscribe(listener)
/**
 * 提交第三方授权码
 */
fun userThird(
    code: String,
    listener: SubscribeListener<HttpServiceData>
) = RxHttp.get("/api/user/third")
    .add("code", code)
    .asClass(HttpServiceData::class.java).subscribe(listener)

/**
 * nickname is sent in the query string of a GET, and the reply is parsed as HttpServiceData.
 */
fun userProfile(
    nickname: String,
    listener: SubscribeListener<HttpServiceData>
) = RxHttp.get("/api/user/profile")
    .add("nickname", nickname)
    .asClass(HttpServiceData::class.java).subscribe(listener)
