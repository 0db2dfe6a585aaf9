/*
 * Holds one buddy's numeric id, nickname and avatar string.
 */
package com.ixronia.hunt.entity

data class Buddy(
    val id: Int,
    val nickname: String,
    val avatar: String
)
