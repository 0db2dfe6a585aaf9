/*
 * Holds app-wide fallback placeholder and error drawables, which are applied only while
 * showDefault is true.
 */
package com.module.lemlin.base

object ImageLoaderConfig {
    var placeholder = 0
    var error = 0
    var showDefault = false
}
