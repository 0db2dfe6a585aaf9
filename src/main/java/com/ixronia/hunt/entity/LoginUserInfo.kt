package com.ixronia.hunt.entity

/**
 * 登录用户信息
 */
data class LoginUserInfo(
    val userinfo: UserInfo
)
