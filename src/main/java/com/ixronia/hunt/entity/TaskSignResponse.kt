/*
 * Carries one required TaskSign as data on top of HttpServiceData.
 */
package com.ixronia.hunt.entity

import com.module.lemlin.rxhttp.HttpServiceData

data class TaskSignResponse(
    val data: TaskSign
) : HttpServiceData()
