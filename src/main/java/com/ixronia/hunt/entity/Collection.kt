/*
 * Holds a single integer code.
 */
package com.ixronia.hunt.entity

data class Collection(
    val code: Int
)
