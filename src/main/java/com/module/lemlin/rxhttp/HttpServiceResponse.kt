/*
 * Holds the outcome of a request and turns outcomes into codes and texts for the user.
 * HttpServiceResponse bundles a Status with either data or a throwable. The Status extensions give
 * each state a number and a label. The Throwable extensions turn failures into an Int code and a
 * Chinese message, including the ParseException codes that HttpServiceParse throws.
 */
package com.module.lemlin.rxhttp

import com.google.gson.JsonSyntaxException

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException

import kotlinx.coroutines.TimeoutCancellationException

import rxhttp.wrapper.exception.HttpStatusCodeException
import rxhttp.wrapper.exception.ParseException

/**
 * It starts in START. Writes to status go straight to mStatus without any check, so states can be
 * set in any order.
 */
class HttpServiceResponse<T : HttpServiceData>() {
    private var mStatus = Status.START
    /** 数据 */
    var httpData: T? = null

    /** 异常 */
    var throwable: Throwable? = null

    var status: Status
        get() = mStatus
        set(status) {
            mStatus = status
        }

}

/**
 * @Description: 请求状态与异常的扩展属性
 */
val Status.code: Int
    get() {
        // The values 1, 2, 3 and 4 follow START, SUCCESS, FAILURE and LOADING; the when is
        // exhaustive, so a new Status entry must be added here and in msg.
        return when (this) {
            Status.START -> 1
            Status.SUCCESS -> 2
            Status.FAILURE -> 3
            Status.LOADING -> 4
        }
    }

val Status.msg: String
    get() {
        return when (this) {
            Status.START -> "开始请求"
            Status.SUCCESS -> "请求成功"
            Status.FAILURE -> "请求失败"
            Status.LOADING -> "请求中"
        }
    }

fun Throwable.getCode(): Int {
        // Only these three types carry a code. A ParseException with errorCode "10000" gives
        // 10000, and any other throwable gives -1.
        val code: String = when (this) {
            is HttpStatusCodeException -> statusCode
            is ParseException -> errorCode
            is CustomException -> errorCode
            else -> "-1"
        }
        // A NumberFormatException from toInt is caught and gives -1.
        return try {
            code.toInt()
        } catch (e: Exception) {
            -1
        }
    }

fun Throwable.getMsg(): String {
        // The branches are tried from top to bottom and the first match wins. ParseException and
        // CustomException fall back to their code when message is null.
        return when (this) {
            //网络问题
            is UnknownHostException -> "当前无网络，请检查你的网络设置"
            //超时
            is SocketTimeoutException, is TimeoutException, is TimeoutCancellationException -> "连接超时,请稍后再试"
            // 连接错误
            is ConnectException -> "网络不给力，请稍候重试！"
            // Http状态码异常
            is HttpStatusCodeException -> "Http状态码异常$statusCode"
            // 解析错误
            is JsonSyntaxException -> "数据解析失败,请检查数据是否正确"
            // 接口请求异常
            is ParseException -> message ?: errorCode
            is CustomException -> message ?: errorCode
            else -> "请求失败，请稍后再试！${message}"
        }
    }
