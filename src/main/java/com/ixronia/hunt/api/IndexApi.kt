/*
 * Client calls for the index endpoints: goods list, collecting, categories, search words,
 * synthesis, synthesis log and notices. Most functions build a single RxHttp request and pass it
 * to subscribe. indexGetGoods instead starts from an Observable of its GoodsRequest, turns it into
 * a parameter map and only then flat-maps into the GET. Because of this, conversion and request
 * run as one stream under the same Disposable. Each function returns that Disposable, and the
 * caller uses it to cancel.
 */
package com.ixronia.hunt.api

import com.blankj.utilcode.util.GsonUtils
import com.module.lemlin.mode.SubscribeListener
import com.ixronia.hunt.api.subscribe.subscribe
import com.ixronia.hunt.entity.CategoryResponse
import com.ixronia.hunt.entity.GoodsCollectionResponse
import com.ixronia.hunt.entity.GoodsRequest
import com.ixronia.hunt.entity.GoodsResponse
import com.ixronia.hunt.entity.MergeResponse
import com.ixronia.hunt.entity.NoticeResponse
import com.ixronia.hunt.entity.SearchResponse
import com.ixronia.hunt.entity.SynthesisResponse

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable

import rxhttp.RxHttp

/**
 * 获取藏品列表
 */
fun indexGetGoods(request: GoodsRequest, listener: SubscribeListener<GoodsResponse>): Disposable {
    // The inner stream serializes the captured request, not the emitted item; here both are the
    // same object.
    val observable = Observable.just(request)
        .flatMap {
            // Goes through JSON to turn the request's fields into a map. Values are read back as
            // strings, so an Int field of 1 is sent as "1". Fields that are null are dropped by
            // Gson or filtered out below, so they are never sent.
            Observable.just(GsonUtils.toJson(request))
                .map { json -> // 将对象转Map<String,String>
                    GsonUtils.fromJson<Map<String, String?>>(json, GsonUtils.getMapType(String::class.java, String::class.java)).filterValues { value ->
                        value != null
                    }
                }
        }.flatMap { map ->
            RxHttp.get("/api/index/get_goods")
                .addAll(map)
                .asClass(GoodsResponse::class.java)
        }
    return observable.subscribe(listener)
}

/**
 * 藏品收藏
 */
fun indexAddGoodsCollection(goodsId: Int, listener: SubscribeListener<GoodsCollectionResponse>): Disposable {
    val observable = RxHttp.postForm("/api/index/add_goods_collection")
        .add("goods_id", goodsId)
        .asClass(GoodsCollectionResponse::class.java)
    return observable.subscribe(listener)
}

/**
 * 分类
 */
fun indexGetCategory(listener: SubscribeListener<CategoryResponse>): Disposable {
    val observable = RxHttp.get("/api/index/get_category")
        .asClass(CategoryResponse::class.java)
    return observable.subscribe(listener)
}

/**
 * 搜索词
 */
fun indexGetSearchWords(listener: SubscribeListener<SearchResponse>): Disposable {
    val observable = RxHttp.get("/api/index/get_search_words")
        .asClass(SearchResponse::class.java)
    return observable.subscribe(listener)
}

/**
 * 合成藏品
 */
fun indexSynthesisGoods(goodsId: Int, listener: SubscribeListener<SynthesisResponse>): Disposable {
    val observable = RxHttp.postForm("/api/index/synthesis_goods")
        .add("goods_id", goodsId)
        .asClass(SynthesisResponse::class.java)
    return observable.subscribe(listener)
}

/**
 * 合成记录
 */
fun indexGetOrderLog(page: Int, limit: Int, listener: SubscribeListener<MergeResponse>): Disposable {
    // Works like indexGetNotice, but page and limit have no defaults and must be passed.
    val observable = RxHttp.get("/api/index/get_order_log")
        .add("page", page)
        .add("limit", limit)
        .asClass(MergeResponse::class.java)
    return observable.subscribe(listener)
}

/**
 * 公告
 */
fun indexGetNotice(
    page: Int = 1,
    limit: Int = 20,
    listener: SubscribeListener<NoticeResponse>
): Disposable {
    // With the defaults, indexGetNotice(listener = l) requests page 1 with a limit of 20.
    val observable = RxHttp.get("/api/index/get_notice")
        .add("page", page)
        .add("limit", limit)
        .asClass(NoticeResponse::class.java)
    return observable.subscribe(listener)
}
