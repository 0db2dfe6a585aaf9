/*
 * Wraps an OtherConfig in its data field, extending HttpServiceData.
 */
package com.ixronia.hunt.entity

import com.module.lemlin.rxhttp.HttpServiceData

data class OtherConfigResponse(val data: OtherConfig) : HttpServiceData()
