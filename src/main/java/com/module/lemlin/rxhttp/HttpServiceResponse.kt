package com.module.lemlin.rxhttp

/**
 * Holds one request's state; status starts at START, and httpData or throwable are filled in by
 * the caller.
 */
class HttpServiceResponse<T : HttpServiceData>() {
    private var mStatus = Status.START
    /** 数据 */
    var httpData: T? = null

    /** 异常 */
    var throwable: Throwable? = null

    var status: Status
        get() = mStatus
        set(status) {
            mStatus = status
        }

}
