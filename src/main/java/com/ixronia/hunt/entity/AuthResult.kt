/*
 * Lists the three outcomes of an authorization, each with its display text.
 */
package com.ixronia.hunt.entity

enum class AuthResult(val desc: String) {
    SUCCESS("授权成功"), FAILURE("授权失败"),CANCEL("取消授权")
}
