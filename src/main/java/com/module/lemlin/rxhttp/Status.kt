package com.module.lemlin.rxhttp

/**
 * Request lifecycle: START before the call, LOADING while it runs, then SUCCESS or FAILURE once it
 * ends.
 */
enum class Status {
    START,
    SUCCESS,
    FAILURE,
    LOADING
}
