/*
 * Holds one card-giving record; only createtime can change after construction.
 */
package com.ixronia.hunt.entity

data class CardGive(
    val num: Int,
    val id: Int,
    val status: Int,
    val cart_name: String,
    val avatar: String,
    var createtime: Long,
    val msg: String
)
