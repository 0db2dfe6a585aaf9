/*
 * Wraps the list of LuckyFlop cards in HttpServiceData; the list is empty by default.
 */
package com.ixronia.hunt.entity

import com.module.lemlin.rxhttp.HttpServiceData

data class LuckyFlopResponse(
    val data: List<LuckyFlop> = arrayListOf()
) : HttpServiceData()
