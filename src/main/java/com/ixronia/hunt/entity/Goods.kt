package com.ixronia.hunt.entity

/**
 * 商品
 */
data class Goods(
    val cart_id: Int,
    val cart_num: Int,
    val cartconfig: Cartconfig,
    val difference: Int,
    val id: Int,
    val image: String,
    val is_synthesis: Int,
    val stock: Int,
    val title: String,
    val actual_probability: String,
    val ctitle: String,
    var is_collection: Int,
)
