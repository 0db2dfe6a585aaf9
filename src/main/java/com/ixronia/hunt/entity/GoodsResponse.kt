/*
 * Wraps a page of Goods in HttpServiceData; the list is empty by default.
 */
package com.ixronia.hunt.entity

import com.module.lemlin.rxhttp.HttpServiceData

/**
 * 商品
 */
data class GoodsResponse(
    val data: List<Goods> = arrayListOf()
) : HttpServiceData() {

    /**
     * This is declared in the body, so data-class equality and copy ignore it; it starts false.
     */
    var loadMore: Boolean = false

}
