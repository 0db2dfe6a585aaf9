/*
 * Immutable value holder with eight fields, seven of them integers and two of them strings.
 */
package com.ixronia.hunt.entity

data class LuckyGift(
        val cart_id: Int,
        val goods_id: Int,
        val id: Int,
        val image: String,
        val num: Int,
        val probability: Int,
        val title: String,
        val type: Int
)
