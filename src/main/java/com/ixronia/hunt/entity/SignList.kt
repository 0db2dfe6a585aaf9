/*
 * Groups id, image, num, title and double_switch into one read-only record.
 */
package com.ixronia.hunt.entity

data class SignList(
    val id: Int,
    val image: String,
    val num: Int,
    val title: String,
    val double_switch: Int
)
