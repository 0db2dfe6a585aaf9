/*
 * Holds an optional image string that stays null when not supplied.
 */
package com.ixronia.hunt.entity

data class OtherImage(val image: String? = null)
