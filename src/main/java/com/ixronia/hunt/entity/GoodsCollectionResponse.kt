/*
 * Wraps a collection result in HttpServiceData and adds a mutable goods id.
 */
package com.ixronia.hunt.entity

import com.module.lemlin.rxhttp.HttpServiceData

/**
 * 收藏
 */
data class GoodsCollectionResponse(
    val data: Collection
) : HttpServiceData()
{
    /**
     * This is declared in the body, so equals, hashCode, copy and toString ignore it; it starts at
     * 0.
     */
    var goodsId: Int = 0
}
