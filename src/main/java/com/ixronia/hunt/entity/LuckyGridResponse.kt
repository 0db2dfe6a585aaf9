/*
 * Wraps exactly one LuckyGrid under the property `data`, on top of HttpServiceData.
 */
package com.ixronia.hunt.entity

import com.module.lemlin.rxhttp.HttpServiceData

data class LuckyGridResponse(
        val data: LuckyGrid
) : HttpServiceData()
