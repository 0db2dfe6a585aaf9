/*
 * Wraps a mutable list of TaskDay under HttpServiceData; the list defaults to empty.
 */
package com.ixronia.hunt.entity

import com.module.lemlin.rxhttp.HttpServiceData

data class TaskDayResponse(
    val data: MutableList<TaskDay> = arrayListOf()
) : HttpServiceData()
