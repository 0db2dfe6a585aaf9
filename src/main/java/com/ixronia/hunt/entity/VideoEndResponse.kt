/*
 * Wraps one required VideoEnd as data, extending HttpServiceData like the other response classes.
 */
package com.ixronia.hunt.entity

import com.module.lemlin.rxhttp.HttpServiceData

data class VideoEndResponse(
    val data: VideoEnd
) : HttpServiceData()
