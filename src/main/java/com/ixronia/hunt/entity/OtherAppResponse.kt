/*
 * Wraps a single OtherApp in its data field, extending HttpServiceData.
 */
package com.ixronia.hunt.entity

import com.module.lemlin.rxhttp.HttpServiceData

data class OtherAppResponse(val data: OtherApp) : HttpServiceData()
