package com.ixronia.hunt.entity

/**
 * description : 消息
 */
data class Notice(
        val id: Int,
        val title: String,
        val image: String
)
