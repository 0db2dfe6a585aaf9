package com.ixronia.hunt.entity

import com.module.lemlin.rxhttp.HttpServiceData

// 视频类型监听配置
data class VideoTypeResponse(val data: VideoType) : HttpServiceData()
