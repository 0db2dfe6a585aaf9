/*
 * Holds one card's id, image, count, title and type, and is Serializable.
 */
package com.ixronia.hunt.entity

import java.io.Serializable

data class CardList(
    val id: Int,
    val image: String,
    val num: Int,
    val title: String,
    val type: Int
) : Serializable
