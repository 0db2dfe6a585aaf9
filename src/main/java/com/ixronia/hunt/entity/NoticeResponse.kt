package com.ixronia.hunt.entity

import com.module.lemlin.rxhttp.HttpServiceData

import java.util.ArrayList

/**
 * description : 消息
 */
data class NoticeResponse(
        val data: List<Notice> = ArrayList()
) : HttpServiceData()
