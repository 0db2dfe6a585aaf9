/*
 * Holds one category's id, image, name and url, and is Serializable.
 */
package com.ixronia.hunt.entity

import java.io.Serializable

data class Category(
    val id: Int,
    val image: String,
    val name: String,
    val url: String
) : Serializable
