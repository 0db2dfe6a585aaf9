/*
 * Pairs an image string with a name string as one value.
 */
package com.ixronia.hunt.entity

data class RewardContent(
    val image: String,
    val name: String
)
