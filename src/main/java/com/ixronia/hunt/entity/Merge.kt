package com.ixronia.hunt.entity

/**
 * description : 我的合成
 */
data class Merge(
    val createtime: Int,
    val createtime_text: String,
    val goods_image: String,
    val goods_title: String,
    val id: Int,
    val status: Int,
    val status_text: String
)
