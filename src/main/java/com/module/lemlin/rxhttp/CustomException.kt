/*
 * An IOException that carries a string error code; getLocalizedMessage returns that code, and
 * toString puts the class name and code above the message.
 */
package com.module.lemlin.rxhttp

import java.io.IOException

public class CustomException(
    /**
     * 错误码
     */
    val errorCode: String,
    /**
     * 错误信息
     */
    message: String?
) : IOException(message) {

    override fun getLocalizedMessage(): String? {
        return errorCode
    }

    override fun toString(): String {
        return """
            ${javaClass.name}: Code=$errorCode
            message = $message
            """.trimIndent()
    }
}
