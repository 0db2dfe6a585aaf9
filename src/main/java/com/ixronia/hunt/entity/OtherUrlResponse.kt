/*
 * Wraps an OtherUrl in its data field, extending HttpServiceData.
 */
package com.ixronia.hunt.entity

import com.module.lemlin.rxhttp.HttpServiceData

data class OtherUrlResponse(val data: OtherUrl) : HttpServiceData()
