/*
 * Wraps the lucky-draw endpoints. Each function builds an RxHttp request, parses the body with
 * asClass into its response type, and passes that Observable with the caller's listener to the
 * shared subscribe extension. The chest and prize calls start from Observable.timer, so flatMap
 * only sends the request once the delay has run. Nothing is shared between calls.
 */
package com.ixronia.hunt.api

import com.module.lemlin.mode.SubscribeListener
import com.ixronia.hunt.api.subscribe.subscribe
import com.ixronia.hunt.entity.LuckyFlopResponse
import com.ixronia.hunt.entity.LuckyGiftResponse
import com.ixronia.hunt.entity.LuckyGridListResponse
import com.ixronia.hunt.entity.LuckyGridResponse
import com.ixronia.hunt.entity.LuckyNumResponse
import com.ixronia.hunt.entity.LuckyRankingResponse

import io.reactivex.rxjava3.core.Observable

import rxhttp.RxHttp

import java.util.concurrent.TimeUnit

/**
 * type goes out as a query parameter.
 */
fun luckyGetLuckDraw(
    type: Int,
    listener: SubscribeListener<LuckyNumResponse>
) = RxHttp.get("/api/luck_draw/get_luck_draw")
    .add("type", type)
    .asClass(LuckyNumResponse::class.java).subscribe(listener)

/**
 * 延迟4秒后请求普通宝箱奖励
 */
fun luckyOrdinaryChest(
    listener: SubscribeListener<LuckyGiftResponse>
) = Observable.timer(4,TimeUnit.SECONDS).flatMap{RxHttp.get("/api/luck_draw/ordinary_chest").asClass(LuckyGiftResponse::class.java)}.subscribe(listener)

/**
 * Uses the same 4-second timer as the ordinary chest; only the path differs.
 */
fun luckyLuxuryChest(
    listener: SubscribeListener<LuckyGiftResponse>
) = Observable.timer(4,TimeUnit.SECONDS).flatMap{RxHttp.get("/api/luck_draw/luxury_chest").asClass(LuckyGiftResponse::class.java)}.subscribe(listener)

/**
 * position is sent as a POST form field, not as a query parameter.
 */
fun luckyFlop(
    position: Int,
    listener: SubscribeListener<LuckyFlopResponse>
) = RxHttp.postForm("/api/luck_draw/lucky_flop")
    .add("position", position)
    .asClass(LuckyFlopResponse::class.java).subscribe(listener)

/**
 * 可以抽奖的页面
 */
fun luckyTurntable(
    page: Int,
    listener: SubscribeListener<LuckyGridListResponse>
) = RxHttp.get("/api/luck_draw/turntable")
    .add("page", page)
    .asClass(LuckyGridListResponse::class.java).subscribe(listener)

/**
 * Waits 2 seconds, not 4, before flatMap sends the GET.
 */
fun luckyTurntableWinningThePrize(
    listener: SubscribeListener<LuckyGridResponse>
) = Observable.timer(2,TimeUnit.SECONDS).flatMap{RxHttp.get("/api/luck_draw/turntable_winning_the_prize").asClass(LuckyGridResponse::class.java)}.subscribe(listener)

/**
 * 抽奖的排行榜
 */
fun luckyTurntableRanking(
    listener: SubscribeListener<LuckyRankingResponse>
) = RxHttp.get("/api/luck_draw/turntable_ranking").asClass(LuckyRankingResponse::class.java).subscribe(listener)
