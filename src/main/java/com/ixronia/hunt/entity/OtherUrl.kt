/*
 * Holds an optional url string that stays null when not supplied.
 */
package com.ixronia.hunt.entity

data class OtherUrl(val url: String? = null)
