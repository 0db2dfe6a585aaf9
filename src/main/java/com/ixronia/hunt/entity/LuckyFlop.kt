/*
 * Describes one card in a draw, with every constructor field nullable and defaulting to null, plus
 * a mutable image resource id.
 */
package com.ixronia.hunt.entity

import com.ixronia.hunt.R

/**
 * 抽卡
 */
data class LuckyFlop(
    val cart_id: Int? = null,
    val goods_id: Int? = null,
    val id: Int? = null,
    val image: String? = null,
    val is_select: Int? = null,
    val num: Int? = null,
    val probability: Int? = null,
    val title: String? = null,
    val type: Int? = null,
) {

    /**
     * This drawable id lives outside the constructor, so copy and equality ignore it; it starts at
     * a fixed mipmap.
     */
    var src = R.mipmap.ic_20716

}
