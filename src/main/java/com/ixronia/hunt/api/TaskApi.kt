/*
 * Wraps the sign-in and daily-task endpoints. The two list reads use GET, while signing in and
 * finishing a task send POST forms. Each parsed reply goes through the shared subscribe extension
 * to the listener. taskSign maps its camel-case arguments to snake-case keys such as video_log_id.
 */
package com.ixronia.hunt.api

import com.module.lemlin.mode.SubscribeListener
import com.module.lemlin.rxhttp.HttpServiceData
import com.ixronia.hunt.api.subscribe.subscribe
import com.ixronia.hunt.entity.LuckyReceiveResponse
import com.ixronia.hunt.entity.LuckySignResponse
import com.ixronia.hunt.entity.TaskDayResponse
import com.ixronia.hunt.entity.TaskSignResponse

import rxhttp.RxHttp

/**
 * 请求签到列表数据
 */
fun taskSignList(
    listener: SubscribeListener<TaskSignResponse>
) = RxHttp.get("/api/task/sign_in_list").asClass(TaskSignResponse::class.java).subscribe(listener)
/**
 * 签到
 */
fun taskSign(
    signId: Int,videoLogId:String,isDouble:Int,
    listener: SubscribeListener<LuckySignResponse>
) = RxHttp.postForm("/api/task/sign_in")
    .add("sign_id", signId)
    .add("video_log_id", videoLogId)
    .add("is_double", isDouble)
    .asClass(LuckySignResponse::class.java).subscribe(listener)

/**
 * 每日任务
 */
fun taskDayList(
    listener: SubscribeListener<TaskDayResponse>
) = RxHttp.get("/api/task/day_task_list").asClass(TaskDayResponse::class.java).subscribe(listener)
/**
 * 完成任务
 */
fun taskFinish(
    taskId: Int,
    listener: SubscribeListener<LuckyReceiveResponse>
) = RxHttp.postForm("/api/task/finish_the_task")
    .add("task_id", taskId)
    .asClass(LuckyReceiveResponse::class.java).subscribe(listener)

/**
 * This is a GET, with type in the query string and a generic HttpServiceData reply.
 */
fun taskShare(
    type: Int,
    listener: SubscribeListener<HttpServiceData>
) = RxHttp.get("/api/task/share_task")
    .add("type", type)
    .asClass(HttpServiceData::class.java).subscribe(listener)
