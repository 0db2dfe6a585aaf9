/*
 * Pairs an Int id with a title; data-class equality compares both.
 */
package com.ixronia.hunt.entity

data class Search(
    val id: Int,
    val title: String
)
