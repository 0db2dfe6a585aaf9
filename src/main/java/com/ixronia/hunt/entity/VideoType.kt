package com.ixronia.hunt.entity

/**
 * 视频类型监听配置
 */
data class VideoType (
    val advertising_space: String,
    val app_name: String,
    val appid: String,
    val cid: Int,
    val name: String,
    val num: Int,
    val switch_text: String,
    val type_text: String,
    val video_log_id: String,
)
