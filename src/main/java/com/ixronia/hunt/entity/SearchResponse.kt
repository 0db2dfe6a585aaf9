/*
 * Wraps a list of Search items; data defaults to an empty ArrayList.
 */
package com.ixronia.hunt.entity

import com.module.lemlin.rxhttp.HttpServiceData

import java.util.ArrayList

data class SearchResponse(val data: List<Search> = ArrayList()) : HttpServiceData()
