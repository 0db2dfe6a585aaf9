package com.module.lemlin.mode

import com.module.lemlin.rxhttp.HttpServiceData

/**
 * @description 网络请求返回结果观察监听
 */
interface SubscribeListener<out HttpData : HttpServiceData> {
    /**
     * 请求开始
     */
    fun onStart()

    /**
     * 请求成功
     */
    fun onSuccess(resp: @UnsafeVariance HttpData)

    /**
     * 请求失败
     */
    fun onFailure(throwable: Throwable)
}
