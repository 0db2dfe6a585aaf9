package com.ixronia.hunt.entity

import com.module.lemlin.rxhttp.HttpServiceData

/**
 * description : 幸运签到
 */
data class LuckySignResponse(
        val data: LuckySign
) : HttpServiceData()
