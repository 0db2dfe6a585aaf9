/*
 * Carries edition_num, content, downloadurl and enforce_switch together as one immutable value
 * object.
 */
package com.ixronia.hunt.entity

data class OtherApp(
    val edition_num: String,
    val content: String,
    val downloadurl: String,
    val enforce_switch: Int
)
