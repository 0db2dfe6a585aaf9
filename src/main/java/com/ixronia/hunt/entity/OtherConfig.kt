/*
 * Holds a single content string as a read-only value object.
 */
package com.ixronia.hunt.entity

data class OtherConfig(

    val content: String
)
