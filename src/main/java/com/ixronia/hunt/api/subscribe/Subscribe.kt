/*
 * Runs any HttpServiceData request only after making sure a token exists. The stored token is
 * read, or fetched by device number when none is saved, and then stored before the original
 * observable is subscribed. Results arrive on the Android main thread. A code other than 1 counts
 * as failure, and a 401 removes the stored token so the next call fetches a new one. login sends
 * the same device-number request as a suspending call and stores nothing.
 */
package com.ixronia.hunt.api.subscribe

import com.blankj.utilcode.util.SPStaticUtils
import com.module.lemlin.mode.SubscribeListener
import com.module.lemlin.rxhttp.CustomException
import com.module.lemlin.rxhttp.HttpServiceData
import com.module.lemlin.rxhttp.getCode
import com.ixronia.hunt.app.AppConstance
import com.ixronia.hunt.entity.LoginUserInfoResponse
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

fun <HttpData : HttpServiceData> Observable<HttpData>.subscribe(
    listener: SubscribeListener<HttpData>
): Disposable {
    return Observable
        .just(SPStaticUtils.getString("token", "null"))
        .flatMap {
            // "null" is the default passed to getString above, so a missing token is what triggers
            // the device-number request.
            if (it == "null") RxHttp.postForm("/api/user/device_number")
                .add("device_number", SPStaticUtils.getString(AppConstance.KEY_NAME_UUID_IMEI))
                .add("parent_id", SPStaticUtils.getString(AppConstance.KEY_NAME_PARENT_ID, "0") ?: "0")
                .add("type", 0)
                .asClass(LoginUserInfoResponse::class.java)
                .map {
                    return@map it.data.userinfo.token
                }
            else Observable.just(it)
        }
        .doOnNext {
            SPStaticUtils.put("token", it)
        }
        .flatMap {
            // The original request is subscribed only after doOnNext has saved the token.
            return@flatMap this@subscribe
        }
        //指定新的观察者的Scheduler，也就是决定了下面的方法运行在哪个线程中
        .observeOn(AndroidSchedulers.mainThread())
        //订阅开始
        .doOnSubscribe {
            listener.onStart()
        }
        //成功之前的动作，code不为1时抛出异常
        .doOnNext {
            // Throwing here sends the item to the error callback, so onSuccess only ever receives
            // code 1.
            if (it.code != 1)
                throw CustomException(it.code.toString(), it.msg)
        }
        .subscribe({
            listener.onSuccess(it)
        }, {
            listener.onFailure(it)
            // onFailure runs first, and then a 401 clears the token.
            if (it.getCode() == 401) SPStaticUtils.remove("token")
        })
}

suspend fun login(
    deviceNumber: String,
    parentId: Int = 0,
    type: Int = 0
): LoginUserInfoResponse {
    return RxHttp.postForm("/api/user/device_number")
        .add("device_number", deviceNumber)
        .add("parent_id", parentId)
        .add("type", type)
        .toParser(object : SimpleParser<LoginUserInfoResponse>() {}).await()
}
