/*
 * Turns request callbacks into LiveData updates. Each callback takes the current response, or a
 * new one if there is none, sets its status plus data or error, and posts it. When liveData is
 * null, nothing is posted.
 */
package com.module.lemlin.mode

import androidx.lifecycle.MutableLiveData

import com.module.lemlin.rxhttp.HttpServiceData
import com.module.lemlin.rxhttp.HttpServiceResponse
import com.module.lemlin.rxhttp.Status

/**
 * @description 将请求状态及结果写入 LiveData
 */
open class ViewModelSubscribe<out HttpData : HttpServiceData>(
        private val liveData: MutableLiveData<HttpServiceResponse<@UnsafeVariance HttpData>>?) : SubscribeListener<HttpData> {

    override fun onStart() {
        val response = liveData?.value ?: HttpServiceResponse()
        response.status = Status.START
        // postValue works from any thread, and rapid posts may reach observers only as the latest
        // value.
        liveData?.postValue(response)
    }

    override fun onSuccess(resp: @UnsafeVariance HttpData) {
        // The current response object is reused; the error of an earlier failed call is cleared.
        val response = liveData?.value ?: HttpServiceResponse()
        response.status = Status.SUCCESS
        response.httpData = resp
        response.throwable = null
        liveData?.postValue(response)
    }

    override fun onFailure(throwable: Throwable) {
        val response = liveData?.value ?: HttpServiceResponse()
        response.status = Status.FAILURE
        // httpData from an earlier success stays set, so observers should check status.
        response.throwable = throwable
        liveData?.postValue(response)
    }
}
