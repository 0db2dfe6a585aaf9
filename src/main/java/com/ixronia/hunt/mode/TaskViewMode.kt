/*
 * Drives the task and daily sign-in screens by starting network requests and publishing each reply
 * into its own LiveData for observers. Every request is added to dispose, which ties pending calls
 * to the view model's subscriptions. The sign-in list request fills and opens signPopup. The
 * popup's buttons read the last sign-in reply from taskSignLiveData to build reward parameters for
 * videoType. taskSign closes that same popup when its reply arrives. The other methods only
 * forward their arguments and fill their LiveData.
 */
package com.ixronia.hunt.mode

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ToastUtils
import com.module.lemlin.base.BaseApplication
import com.module.lemlin.mode.ViewModelSubscribe
import com.module.lemlin.rxhttp.HttpServiceData
import com.module.lemlin.rxhttp.HttpServiceResponse
import com.module.lemlin.rxhttp.getMsg
import com.ixronia.hunt.R
import com.ixronia.hunt.api.otherGetConfig
import com.ixronia.hunt.api.otherGetImage
import com.ixronia.hunt.api.otherGetVersion
import com.ixronia.hunt.api.otherShareImage
import com.ixronia.hunt.api.taskDayList
import com.ixronia.hunt.api.taskFinish
import com.ixronia.hunt.api.taskShare
import com.ixronia.hunt.api.taskSign
import com.ixronia.hunt.api.taskSignList
import com.ixronia.hunt.api.userInfo
import com.ixronia.hunt.entity.LuckyReceiveResponse
import com.ixronia.hunt.entity.LuckySignResponse
import com.ixronia.hunt.entity.OtherAppResponse
import com.ixronia.hunt.entity.OtherConfigResponse
import com.ixronia.hunt.entity.OtherImageResponse
import com.ixronia.hunt.entity.OtherUrlResponse
import com.ixronia.hunt.entity.TaskDayResponse
import com.ixronia.hunt.entity.TaskSignResponse
import com.ixronia.hunt.entity.UserInfoResponse
import com.ixronia.hunt.popup.DialogSignPopup

open class TaskViewMode(application: Application) : AdViewMode(application) {
    //任务列表
    val taskDayLiveData = MutableLiveData<HttpServiceResponse<TaskDayResponse>>()

    //签到列表
    val taskSignLiveData = MutableLiveData<HttpServiceResponse<TaskSignResponse>>()

    //基础liveData
    val baseLiveData = MutableLiveData<HttpServiceResponse<HttpServiceData>>()

    //签到广告
    val taskShareLiveData = MutableLiveData<HttpServiceResponse<HttpServiceData>>()

    //签到
    val luckySignLiveData = MutableLiveData<HttpServiceResponse<LuckySignResponse>>()

    //任务
    val luckyReceiveLiveData = MutableLiveData<HttpServiceResponse<LuckyReceiveResponse>>()

    //签到面板
    val signPopup: DialogSignPopup by lazy {
        // Built once, on first use, with the application context. The callback receives the
        // clicked item and branches on its id.
        DialogSignPopup(BaseApplication.INSTANCE) {
            // Both buttons need the last sign-in reply. If taskSignLiveData holds no data yet, a
            // click does nothing.
            val data = taskSignLiveData.value?.httpData?.data ?: return@DialogSignPopup
            if (it.id == R.id.tvDialogSign) {
                //扫一扫激活分享
                isRewardVerifyAdSign = true
                val hashMap = mutableMapOf<String, Any>(
                    "advertisement_type" to 5,
                    "luck_draw_type" to 6
                )
                // This map is handed to videoType unchanged. The doubled branch below uses
                // luck_draw_type 7 instead of 6 and adds model_type and reward_id.
                videoType(hashMap)
            } else if (it.id == R.id.tvDialogDoubled) {
                //获取当前签到位置
                val list = data.list
                // A null or empty reward list ends the click, since no reward_id could be picked.
                if (list.isNullOrEmpty()) {
                    return@DialogSignPopup
                }
                // sign_num is used directly as a zero-based index into list; for example, sign_num
                // 2 picks the third entry's id. A null sign_num ends the click.
                val index = data.sign_num ?: return@DialogSignPopup
                //双倍领取
                val hashMap = mutableMapOf<String, Any>(
                    "advertisement_type" to 5,
                    "luck_draw_type" to 7,
                    "model_type" to 6,
                    "reward_id" to list[index].id
                )
                // Both branches share advertisement_type 5. Only this one names a specific reward.
                videoType(hashMap)
            }
        }
    }

    //用户信息
    val userInfoLiveData = MutableLiveData<HttpServiceResponse<UserInfoResponse>>()

    //自定义配置
    val otherConfigLiveData = MutableLiveData<HttpServiceResponse<OtherConfigResponse>>()

    //自定义图片
    val otherImageLiveData = MutableLiveData<HttpServiceResponse<OtherImageResponse>>()

    //自定义url id
    val otherUrlLiveData = MutableLiveData<HttpServiceResponse<OtherUrlResponse>>()

    //自定义更新
    val otherAppLiveData = MutableLiveData<HttpServiceResponse<OtherAppResponse>>()

    /**
     * 任务列表
     */
    fun taskDayList() {
        dispose.add(taskDayList(ViewModelSubscribe(taskDayLiveData)))
    }

    /**
     * 签到
     */
    fun taskSignList(isMain: Boolean = false) {
        dispose.add(
            taskSignList(object :
                ViewModelSubscribe<TaskSignResponse>(taskSignLiveData) {

                override fun onSuccess(resp: TaskSignResponse) {
                    // super.onSuccess keeps the base handling for taskSignLiveData. The popup is
                    // then filled from the same reply object.
                    super.onSuccess(resp)
                    val data = resp.data
                    // With isMain true, the popup is skipped when is_sign equals 1. Otherwise,
                    // including every call with isMain false, the popup opens on each success.
                    if (isMain && data.is_sign == 1) return
                    signPopup.setFillData(data).showPopupWindow()
                }
            })
        )
    }

    /**
     * 签到（双倍领取）
     */
    fun taskSign(signId: Int, videoLogId: String, isDouble: Int = 2) {
        // isDouble defaults to 2 when the caller does not pass it.
        dispose.add(
            taskSign(signId = signId,
                videoLogId = videoLogId,
                isDouble = isDouble,
                object : ViewModelSubscribe<LuckySignResponse>(luckySignLiveData) {

                    // Success toasts the server message and closes the popup. Failure closes the
                    // popup and toasts the error text. Either way, the sign-in dialog ends once
                    // the reply arrives.
                    override fun onSuccess(resp: LuckySignResponse) {
                        super.onSuccess(resp)
                        ToastUtils.showShort(resp.msg)
                        signPopup.dismiss()
                    }

                    override fun onFailure(throwable: Throwable) {
                        super.onFailure(throwable)
                        signPopup.dismiss()
                        ToastUtils.showShort(throwable.getMsg())
                    }
                })
        )
    }

    /**
     * 任务领取
     */
    fun taskFinish(taskId: Int) {
        dispose.add(
            taskFinish(taskId = taskId, ViewModelSubscribe(luckyReceiveLiveData))
        )
    }

    /**
     * 任务分享
     */
    fun taskShare(type: Int) {
        dispose.add(
            taskShare(type, ViewModelSubscribe(baseLiveData))
        )
    }

    /**
     * 用户信息
     */
    fun userInfo() {
        dispose.add(userInfo(ViewModelSubscribe(userInfoLiveData)))
    }

    //自定义
    /**
     * 自定义配置
     */
    fun otherGetConfig(name: String) {
        dispose.add(otherGetConfig(name = name, ViewModelSubscribe(otherConfigLiveData)))
    }

    //自定义
    /**
     * 自定义图片
     */
    fun otherGetImage(name: String) {
        dispose.add(otherGetImage(name = name, ViewModelSubscribe(otherImageLiveData)))
    }

    /**
     * 自定义url
     */
    fun otherShareImage(type: Int, card_id: Int = 0) {
        // Both ids are sent as strings. card_id defaults to 0, so it is sent as "0" when omitted.
        dispose.add(otherShareImage(type.toString(), card_id.toString(), ViewModelSubscribe(otherUrlLiveData)))
    }

    /**
     * 自定义更新
     */
    fun otherGetVersion() {
        // Sends the installed app's version name as read by AppUtils. The reply lands in
        // otherAppLiveData.
        dispose.add(otherGetVersion(version= AppUtils.getAppVersionName(), ViewModelSubscribe(otherAppLiveData)))
    }
}
