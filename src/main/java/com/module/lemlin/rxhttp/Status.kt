package com.module.lemlin.rxhttp

/**
 * Request lifecycle: START before the call, then SUCCESS or FAILURE once it ends.
 */
enum class Status {
    START,
    SUCCESS,
    FAILURE
}
