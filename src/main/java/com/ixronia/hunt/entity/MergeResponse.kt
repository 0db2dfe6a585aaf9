package com.ixronia.hunt.entity

import com.module.lemlin.rxhttp.HttpServiceData

import java.util.ArrayList

/**
 * description : 我的合成
 */
data class MergeResponse(
   val data: List<Merge> = ArrayList()
) : HttpServiceData()
