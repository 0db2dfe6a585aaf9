/*
 * Wraps exactly one LuckyNum under the property `data`, on top of HttpServiceData.
 */
package com.ixronia.hunt.entity

import com.module.lemlin.rxhttp.HttpServiceData

data class LuckyNumResponse(
        val data: LuckyNum
) : HttpServiceData()
