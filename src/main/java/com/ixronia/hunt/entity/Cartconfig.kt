/*
 * Holds a single image string.
 */
package com.ixronia.hunt.entity

data class Cartconfig(
    val image: String
)
