/*
 * Holds six of LuckyGrid's fields: id, image, num, switch_text, title and type_text.
 */
package com.ixronia.hunt.entity

data class LuckyGridList(
        val id: Int,
        val image: String,
        val num: Int,
        val switch_text: String,
        val title: String,
        val type_text: String
)
