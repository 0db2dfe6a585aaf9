/*
 * Wraps a Synthesis in its data field, extending HttpServiceData.
 */
package com.ixronia.hunt.entity

import com.module.lemlin.rxhttp.HttpServiceData

data class SynthesisResponse(val data: Synthesis) : HttpServiceData()
