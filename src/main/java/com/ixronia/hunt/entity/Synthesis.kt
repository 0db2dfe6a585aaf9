/*
 * Holds a single url string as a read-only value object.
 */
package com.ixronia.hunt.entity

data class Synthesis(val url: String)
