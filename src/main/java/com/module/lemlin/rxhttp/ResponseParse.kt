/*
 * Generic response envelope whose data starts null and stays null when the answer carries none.
 */
package com.module.lemlin.rxhttp

/**
 * 解析用的返回体：code、msg 与 data
 */
class ResponseParse<T> {
    var code: Int = 0
    var msg: String? = null
    var data: T? = null
}
