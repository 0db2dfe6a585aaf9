/*
 * Immutable user record; openid is its only nullable field and defaults to null when omitted.
 */
package com.ixronia.hunt.entity

data class UserInfo(
    val id: Int,
    val nickname: String,
    val avatar: String,
    val openid: String?=null,
    val token: String,
    val cart_num: Int,
    val lucky:Int,
    val identification_code:String
)
