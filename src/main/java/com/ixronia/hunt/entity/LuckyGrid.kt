/*
 * Holds every field of LuckyGift plus key, point, spot, switch_text and type_text.
 */
package com.ixronia.hunt.entity

data class LuckyGrid(
        val cart_id: Int,
        val goods_id: Int,
        val id: Int,
        val image: String,
        val key: Int,
        val num: Int,
        val point: Int,
        val probability: Int,
        val spot: Int,
        val switch_text: String,
        val title: String,
        val type: Int,
        val type_text: String
)
