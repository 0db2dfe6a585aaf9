/*
 * Wraps the video ad endpoints as form POSTs, and the parsed responses reach a SubscribeListener
 * through the project's subscribe extension. Each function returns the Disposable, and the caller
 * uses it to cancel the request.
 */
package com.ixronia.hunt.api

import com.module.lemlin.mode.SubscribeListener
import com.ixronia.hunt.api.subscribe.subscribe
import com.ixronia.hunt.entity.VideoEndResponse
import com.ixronia.hunt.entity.VideoTypeResponse

import io.reactivex.rxjava3.disposables.Disposable

import rxhttp.RxHttp

/**
 * 视频类型
 */
fun videoType(maps: Map<String, Any?>, listener: SubscribeListener<VideoTypeResponse>): Disposable {
    val observable = RxHttp.postForm("/api/video/video_type")
        .addAll(maps.filterValues { it != null }).asClass(VideoTypeResponse::class.java)
    return observable.subscribe(listener)
}

/**
 * 视频播放结束
 */
fun videoEnd(videoLogId: String, listener: SubscribeListener<VideoEndResponse>): Disposable {
    val observable = RxHttp.postForm("/api/video/end_video")
        .add("video_log_id", videoLogId)
        .asClass(VideoEndResponse::class.java)
    return observable.subscribe(listener)
}

/**
 * 无奖励视频
 */
fun videoNoReward(advertisementType: Int, listener: SubscribeListener<VideoTypeResponse>): Disposable {
    val observable = RxHttp.postForm("/api/video/no_reward")
        .add("advertisement_type", advertisementType)
        .asClass(VideoTypeResponse::class.java)
    return observable.subscribe(listener)
}
