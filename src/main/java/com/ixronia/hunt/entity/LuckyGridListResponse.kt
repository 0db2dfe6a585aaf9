/*
 * Its `data` property holds a LuckyList, not a LuckyGridList.
 */
package com.ixronia.hunt.entity

import com.module.lemlin.rxhttp.HttpServiceData

data class LuckyGridListResponse(
        val data: LuckyList
) : HttpServiceData()
