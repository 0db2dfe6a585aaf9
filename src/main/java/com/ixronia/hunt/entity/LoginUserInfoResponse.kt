/*
 * Wraps the logged-in user's info as the data of an HttpServiceData reply.
 */
package com.ixronia.hunt.entity

import com.module.lemlin.rxhttp.HttpServiceData

data class LoginUserInfoResponse(
    val data: LoginUserInfo
) : HttpServiceData()
