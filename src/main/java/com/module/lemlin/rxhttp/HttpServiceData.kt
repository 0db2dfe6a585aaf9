package com.module.lemlin.rxhttp

/**
 * 接口返回的公共字段：code 为 1 表示成功，msg 为提示信息
 */
open class HttpServiceData {
    /**
     * Stays 0 until parsed; only 1 means success.
     */
    var code: Int = 0
    var msg: String? = null
}
