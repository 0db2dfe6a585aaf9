/*
 * Carries a list of Buddy entries on HttpServiceData, empty by default.
 */
package com.ixronia.hunt.entity

import com.module.lemlin.rxhttp.HttpServiceData

data class BuddyResponse(
    val data: List<Buddy> = arrayListOf()
) : HttpServiceData()
