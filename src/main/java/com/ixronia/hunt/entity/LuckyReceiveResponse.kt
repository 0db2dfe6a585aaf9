package com.ixronia.hunt.entity

import com.module.lemlin.rxhttp.HttpServiceData

/**
 * description : 幸运领取
 */
data class LuckyReceiveResponse(
        val data: LuckyReceive
) : HttpServiceData()
