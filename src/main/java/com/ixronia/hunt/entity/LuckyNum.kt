/*
 * count_down is declared Long while the other four fields are Int.
 */
package com.ixronia.hunt.entity

data class LuckyNum(
        val num: Int,
        val count_down: Long,
        val physical_strength: Int,
        val reply_volume: Int,
        val consume: Int
)
