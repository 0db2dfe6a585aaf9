/*
 * Wraps exactly one LuckyGift under the property `data`, on top of HttpServiceData.
 */
package com.ixronia.hunt.entity

import com.module.lemlin.rxhttp.HttpServiceData

data class LuckyGiftResponse(
        val data: LuckyGift
) : HttpServiceData()
