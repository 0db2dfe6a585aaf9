package com.ixronia.hunt.entity

/**
 * description : 幸运排行
 */
data class LuckyRanking(
    val num: Int,
    val avatar: String,
    val nickname: String
)
