/*
 * Wraps an OtherImage in its data field, extending HttpServiceData.
 */
package com.ixronia.hunt.entity

import com.module.lemlin.rxhttp.HttpServiceData

data class OtherImageResponse(val data: OtherImage) : HttpServiceData()
