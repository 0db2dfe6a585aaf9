/*
 * Adds one required UserInfo data field to the HttpServiceData base type.
 */
package com.ixronia.hunt.entity

import com.module.lemlin.rxhttp.HttpServiceData

data class UserInfoResponse(
    val data: UserInfo
) : HttpServiceData()
