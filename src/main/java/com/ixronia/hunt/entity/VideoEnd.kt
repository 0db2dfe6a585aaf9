/*
 * Record of image, text and type; num is typed Any, so callers must check its type before numeric
 * use.
 */
package com.ixronia.hunt.entity

data class VideoEnd(
    val image: String,
    val num: Any,
    val text: String,
    val type: Int
)
