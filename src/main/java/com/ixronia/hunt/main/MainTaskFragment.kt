/*
 * Shows the daily task list and routes each task's action button to a reward video, the share
 * dialog, another screen or the sign-in flow, then reacts to what TaskViewMode reports back. The
 * list is fetched on initData and on every onResume, and several observers in initViewMode fetch
 * it again after a successful action. Reward flows chain through LiveData: videoType returns an ad
 * space and a video_log_id, the ad's verify signal then calls taskSign or videoEnd, and that
 * result fills and shows the flop popup before videoNoReward(3) loads a native ad into it. Sharing
 * sets shareType first; the share image URL result then triggers a download and the actual share
 * call.
 */
package com.ixronia.hunt.main

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.module.lemlin.base.BaseApplication
import com.module.lemlin.base.loadCropImage
import com.module.lemlin.base.loadRoundImage
import com.module.lemlin.mode.ViewModeFragment
import com.module.lemlin.rxhttp.Status
import com.module.lemlin.rxhttp.getMsg
import com.module.lemlin.util.AnimManager
import com.module.lemlin.util.qqShareImage
import com.module.lemlin.util.wxShareImage
import com.ixronia.hunt.R
import com.ixronia.hunt.entity.Action
import com.ixronia.hunt.entity.MainBean
import com.ixronia.hunt.entity.TaskDay
import com.ixronia.hunt.getDiskCacheDirectoryImage
import com.ixronia.hunt.mine.MineInfoActivity
import com.ixronia.hunt.mode.TaskViewMode
import com.ixronia.hunt.popup.DialogFlopPopup
import com.ixronia.hunt.popup.DialogSharePopup
import com.ixronia.hunt.task.TaskFlopActivity
import com.ixronia.hunt.task.TaskGridActivity
import com.ixronia.hunt.task.TaskInviteActivity
import org.greenrobot.eventbus.EventBus
import rxhttp.RxHttp

/**
 * Most handlers call requireActivity or requireContext, so they must run while the fragment is
 * attached; otherwise those calls throw IllegalStateException.
 */
class MainTaskFragment : ViewModeFragment<TaskViewMode>() {

    companion object {
        fun newInstance() = MainTaskFragment()
    }

    /**
     * Scoped to this fragment, so the view model and its LiveData survive configuration changes
     * but are not shared with the host activity.
     */
    override fun viewModel(): TaskViewMode = ViewModelProvider(
        this,
        ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)
    ).get(TaskViewMode::class.java)

    /**
     * Built lazily so requireContext is only called on first use, after the fragment is attached.
     */
    private val flopPopup: DialogFlopPopup by lazy {
        DialogFlopPopup(requireContext(),
            {
                // The first callback expects the clicked view's tag to hold a Boolean: true
                // re-requests the sign list; false, with a drawable present, posts GO_MINE and
                // flies the drawable toward the lower right of the screen.
                if (it.tag as Boolean) {
                    viewModel.taskSignList()
                } else {
                    if (it.drawable != null) {
                        EventBus.getDefault().post(MainBean<Action, Any>(type = Action.GO_MINE))
                        // The 50dp image is rounded with radius 25, half its size, so it is drawn
                        // as a circle.
                        val layoutParams =
                            LinearLayout.LayoutParams(ConvertUtils.dp2px(50F), ConvertUtils.dp2px(50F))
                        val imageView = ImageView(activity)
                        imageView.layoutParams = layoutParams
                        val drawable = it.drawable
                        imageView.loadRoundImage(drawable, 25)
                        val anim = AnimManager.Builder()
                            .with(requireActivity())
                            .animModule(AnimManager.AnimModule.BIG_CIRCLE)
                            .time(1200)
                            .listener(object : AnimManager.AnimListener {
                                override fun setAnimEnd(animManager: AnimManager) {
                                    animManager.stopAnim()
                                }

                                override fun setAnimBegin(animManager: AnimManager) {

                                }
                            }).animView(imageView).build()
                        // For a 1080x2340 screen the image starts at x = 540 minus 25dp, which
                        // centres the 50dp view horizontally, and y = 1170; it ends at x = 1080 /
                        // 8 * 7 = 945 and y = 2340, the bottom edge.
                        anim
                            .startAnim(
                                intArrayOf(
                                    ScreenUtils.getAppScreenWidth() / 2 - ConvertUtils.dp2px(
                                        25F
                                    ), ScreenUtils.getAppScreenHeight() / 2
                                ),
                                intArrayOf(
                                    ScreenUtils.getAppScreenWidth() / 8 * 7,
                                    ScreenUtils.getAppScreenHeight()
                                )
                            )
                    }
                }
            },
            {
                // The second callback requests a reward video for the popup's reward; its response
                // arrives through videoTypeLiveData, and reward_id is taken from the clicked
                // item's id.
                val map = mutableMapOf<String, Any>()
                map["advertisement_type"] = 5
                map["luck_draw_type"] = 7
                map["model_type"] = 6
                map["reward_id"] = it.id
                viewModel.videoType(map)
            })
    }

    private val sharePopup: DialogSharePopup by lazy {
        DialogSharePopup(requireContext(), {
            // Any view other than tvDialogShareWX selects share type 2, and that value is read
            // later, when the share image download finishes.
            shareType = when (it.id) {
                R.id.tvDialogShareWX -> 1
                else -> 2
            }
            viewModel.otherShareImage(3)
        })
    }

    /**
     * Written by the share popup and read by the otherUrl observer: 1 ends in wxShareImage, 2 ends
     * in qqShareImage, and the value is also reported through taskShare.
     */
    private var shareType = 1

    private val taskAdapter = object :
        BaseQuickAdapter<TaskDay, BaseViewHolder>(R.layout.item_task_day) {

        init {
            // Only these three views raise child clicks; initView's listener dispatches on their
            // ids.
            addChildClickViewIds(
                R.id.tvTaskDayCompleteWith,
                R.id.tvTaskDayCompleteWait,
                R.id.ivTaskDayIcon)
        }

        override fun convert(holder: BaseViewHolder, item: TaskDay) {
            // A task with completion_times 2 and condition_num 5 gets the title "Title(2/5)".
            holder.setText(
                R.id.tvTaskDayTitle,
                item.title + "(" + item.completion_times + "/" + item.condition_num + ")"
            )
                .setText(R.id.tvTaskDayTitleSub, item.subtitle)
                .setText(R.id.tvTaskDayRewardName, item.reward_content.name)
                .setGone(R.id.tvTaskDayCompleteWith, item.status != 1)
                .setGone(R.id.tvTaskDayCompleteWait, item.status != 2)
                .setGone(R.id.tvTaskDayCompleteAfter, item.status != 3)

            var isHttp = false
            // Only the first five characters are checked (a short or null path counts as relative),
            // so "https" matches through its "http" prefix and a relative path such as "/img/a.png"
            // does not.
            val prefix = item.image.orEmpty().take(5)
            if (prefix.contains("http") || prefix.contains("https")) {
                isHttp = true
            }
            holder.getView<ImageView>(R.id.ivTaskDayIcon).loadCropImage(
                "${if (isHttp) "" else "http://files.example"}${item.image}"
            )
            // Here only "http" is searched within the first five characters, so an "https" URL
            // also counts as absolute; a null image yields "null" appended to the prefix.
            holder.getView<ImageView>(R.id.ivTaskDayRewardIcon).loadCropImage(
                "${if (item.reward_content.image.orEmpty().take(5).contains("http")) "" else "http://files.example"}${item.reward_content.image}"
            )
        }

    }

    /**
     * Maps task_type to its action; types 1 and 5 go through the view model, 3 and 8 post
     * navigation events for the host to handle, and the rest open activities.
     */
    private fun taskDayCompleteWith(taskDay: TaskDay) {
        when (taskDay.task_type) {
            1 -> {
                val map = mutableMapOf<String, Any>()
                map["advertisement_type"] = 5
                map["luck_draw_type"] = 5
                map["task_id"] = taskDay.id
                viewModel.videoType(map)
            }
            2 -> {
                sharePopup.showPopupWindow()
            }
            3 -> {
                EventBus.getDefault().post(MainBean<Action, Any>(type = Action.GO_HUNT))
            }
            4 -> {
                TaskFlopActivity.open(requireActivity())
            }
            5 -> {
                viewModel.taskSignList()
            }
            6 -> {
                TaskGridActivity.open(requireActivity())
            }
            7 -> {
                TaskInviteActivity.open(requireActivity())
            }
            8 -> {
                EventBus.getDefault().post(MainBean<Action, Any>(type = Action.GO_HOME))
            }
            else -> {
                MineInfoActivity.open(requireActivity())
            }
        }
    }

    override fun initView() {
        // Adds top margin equal to the status bar height, so the bar area sits below it.
        BarUtils.addMarginTopEqualStatusBarHeight(requireView().findViewById<FrameLayout>(R.id.flMainTaskBar))

        requireView().findViewById<RecyclerView>(R.id.rvMainTaskBody).adapter = taskAdapter
        // The action and wait buttons each map to one call; the icon picks between them by status,
        // so status 3 and any other value do nothing.
        taskAdapter.setOnItemChildClickListener { _, view, position ->
            val item = taskAdapter.getItem(position)
            when (view.id) {
                R.id.tvTaskDayCompleteWith -> {
                    taskDayCompleteWith(item)
                }
                R.id.tvTaskDayCompleteWait -> {
                    viewModel.taskFinish(item.id)
                }
                R.id.ivTaskDayIcon -> {
                    if (item.status == 1) {
                        taskDayCompleteWith(item)
                    }
                    if (item.status == 2) {
                        viewModel.taskFinish(item.id)
                    }
                }
            }
        }
        requireView().findViewById<ImageView>(R.id.ivMainTaskLucky).setOnClickListener {
            TaskGridActivity.open(requireActivity())
        }
        requireView().findViewById<ImageView>(R.id.ivMainTaskInvite).setOnClickListener {
            TaskInviteActivity.open(requireActivity())
        }
        requireView().findViewById<ImageView>(R.id.ivMainTaskFlop).setOnClickListener {
            TaskFlopActivity.open(requireActivity())
        }
    }

    override fun initData() {
        viewModel.taskDayList()
    }

    /**
     * Refetches on every resume, so progress made in the activities opened above shows when the
     * user returns.
     */
    override fun onResume() {
        super.onResume()
        viewModel.taskDayList()
    }

    override fun getLayoutResId() = R.layout.fragment_main_task

    override fun initViewMode() {
        viewModel.taskDayLiveData.observe(viewLifecycleOwner, {
            when (it.status) {
                Status.SUCCESS -> {
                    val data = it.httpData?.data
                    if (data != null) {
                        // Replaces the whole list with a copy of the response; a null data payload
                        // leaves the current list on screen.
                        taskAdapter.setNewInstance(data.toMutableList())
                    }
                }
                Status.FAILURE -> {

                }
                Status.START -> {
                }
                Status.LOADING -> {
                }
            }
        })
        // Any successful request reported through baseLiveData with a body triggers a list
        // refresh.
        viewModel.baseLiveData.observe(viewLifecycleOwner, {
            when (it.status) {
                Status.SUCCESS -> {
                    if (it.httpData != null) {
                        viewModel.taskDayList()
                    }
                }
                Status.FAILURE -> {
                    toast(it.throwable?.getMsg() ?: "未知错误")
                }
                Status.START -> {
                }
                Status.LOADING -> {

                }
            }
        })
        // A received reward is shown in the flop popup, a native ad is requested into it and the
        // list is refreshed, in that order.
        viewModel.luckyReceiveLiveData.observe(viewLifecycleOwner, {
            when (it.status) {
                Status.SUCCESS -> {
                    val data = it.httpData?.data
                    if (data != null) {
                        flopPopup.fillData(data).showPopupWindow()
                        viewModel.videoNoReward(3)
                        viewModel.taskDayList()
                    }
                }
                Status.FAILURE -> {
                    toast(it.throwable?.getMsg() ?: "未知错误")
                }
                Status.START -> {

                }
                Status.LOADING -> {

                }
            }
        })
        // One observer per view loads the native ad for each result.
        viewModel.videoNoRewardLiveData.observe(viewLifecycleOwner, {
            when (it.status) {
                Status.SUCCESS -> {
                    // cid 1 loads with the CSJ loader and cid 2 with the YLH loader; any other
                    // cid, or a null or empty space id, loads nothing.
                    val spaceId = it.httpData?.data?.advertising_space
                    val cid = it.httpData?.data?.cid
                    if (cid == 1) {
                        if (!spaceId.isNullOrEmpty()) {
                            viewModel.loadNativeExpressAdCSJ(requireActivity(), spaceId)
                        }
                    }
                    if (cid == 2) {
                        if (!spaceId.isNullOrEmpty()) {
                            viewModel.loadNativeExpressAdYLH(requireActivity(), spaceId)
                        }
                    }
                }
                Status.FAILURE -> {

                }
                Status.START -> {

                }
                Status.LOADING -> {

                }
            }
        })
        // The response stays in videoTypeLiveData.value after handling, because the rewardVerifyAd
        // observer later reads its video_log_id.
        viewModel.videoTypeLiveData.observe(viewLifecycleOwner, {
            when (it.status) {
                Status.SUCCESS -> {
                    val data = it.httpData?.data
                    if (data != null) {
                        val cid = data.cid
                        val spaceId = data.advertising_space
                        // A null space id is reported to the user, but an empty one for a known
                        // cid falls through both branches and nothing loads.
                        if (spaceId == null) {
                            toast("广告位ID为空")
                            return@observe
                        }
                        if (cid == 1 && spaceId.isNotEmpty()) {
                            viewModel.loadRewardVideoAdCSJ(
                                requireActivity(),
                                spaceId
                            )
                        } else if (cid == 2 && spaceId.isNotEmpty()) {
                            viewModel.loadRewardVideoAdYLH(
                                requireActivity(),
                                spaceId
                            )
                        }
                    }
                }
                Status.FAILURE -> {
                    toast(it.throwable?.getMsg() ?: "未知错误")
                }
                Status.START -> {

                }
                Status.LOADING -> {

                }
            }
        })
        viewModel.videoEndLiveData.observe(viewLifecycleOwner, {
            when (it.status) {
                Status.SUCCESS -> {
                    val data = it.httpData
                    if (data != null) {
                        // Same sequence as a received reward, plus closing the view model's sign
                        // popup so it does not stay open behind the flop popup.
                        flopPopup.fillData(data.data).showPopupWindow()
                        viewModel.videoNoReward(3)
                        // 刷新列表
                        viewModel.taskDayList()
                        // 关闭签到弹窗
                        if (viewModel.signPopup.isShowing()) {
                            viewModel.signPopup.dismiss()
                        }
                    }
                }
                Status.FAILURE -> {
                    toast(it.throwable?.getMsg() ?: "未知错误")
                }
                Status.START -> {

                }
                Status.LOADING -> {

                }
            }
        })
        // Registered with the fragment itself as owner rather than viewLifecycleOwner, so it
        // follows the fragment's lifetime instead of its view's.
        viewModel.luckySignLiveData.observe(this, {
            when (it.status) {
                Status.SUCCESS -> {
                    val data = it.httpData?.data
                    if (data != null) {
                        flopPopup.fillData(data).showPopupWindow()
                        viewModel.videoNoReward(3)
                    }
                }
                Status.FAILURE -> {
                    toast(it.throwable?.getMsg() ?: "未知错误")
                }
                Status.START -> {
                }
                Status.LOADING -> {
                }
            }
        })
        // Only a true value proceeds; the isRewardVerifyAdSign flag chooses between completing a
        // sign-in and ending a video.
        viewModel.rewardVerifyAdLiveData.observe(this, {
            if (!it) {
                return@observe
            }
            if (viewModel.isRewardVerifyAdSign) {
                val data = viewModel.taskSignLiveData.value?.httpData?.data
                if (data != null) {
                    // sign_num is used as an index into the sign list, with null read as 0;
                    // sign_num 2 picks the third entry's id.
                    val id = data.list[data.sign_num ?: 0].id
                    val videoLogId = viewModel.videoTypeLiveData.value?.httpData?.data?.video_log_id
                    // Without a video_log_id from the last videoType response, no sign request is
                    // made and the flag stays set.
                    if (videoLogId == null) {
                        return@observe;
                    }
                    viewModel.taskSign(id, videoLogId)
                    // The flag is cleared only after taskSign is called, so the next verified ad
                    // goes to the videoEnd branch.
                    viewModel.isRewardVerifyAdSign = false
                }
            } else {
                // Ends the video using the video_log_id of the most recent videoType response.
                val data = viewModel.videoTypeLiveData.value?.httpData?.data
                if (data != null) {
                    viewModel.videoEnd(data.video_log_id)
                }
            }
        })
        // Supplies the loaded ad view to the flop popup; a null value is ignored.
        viewModel.viewAdLiveData.observe(viewLifecycleOwner, {
            if (it != null) {
                flopPopup.fillViewAd(it)
            }
        })
        // Registered with the fragment as owner; on success the share image is downloaded to the
        // same task_share.png path each time, overwriting the previous file.
        viewModel.otherUrlLiveData.observe(this, {
            when (it.status) {
                Status.SUCCESS -> {
                    val data = it.httpData?.data
                    if (data != null) {
                        val url = data.url
                        if (url.isNullOrEmpty()) {
                            toast("分享图片地址为空")
                            return@observe
                        }
                        var isHttp = false
                        // Same five-character prefix check as in the adapter; the isNullOrEmpty
                        // guard above excludes null and empty strings.
                        val prefix = url.take(5)
                        if (prefix.contains("http") || prefix.contains("https")) {
                            isHttp = true
                        }
                        // Held by the view model, so leaving the page cancels the download.
                        viewModel.dispose.add(RxHttp.get(
                            "${if (isHttp) "" else "http://files.example"}${data.url}"
                        )
                            .asDownload(getDiskCacheDirectoryImage(requireContext()).path + "/task_share.png")
                            .subscribe({ fileName ->
                                requireActivity().runOnUiThread {
                                    // shareType is read when the download finishes, so it holds
                                    // the latest choice made in the share popup.
                                    if (shareType == 1) {
                                        wxShareImage(fileName)
                                    }
                                    if (shareType == 2) {
                                        qqShareImage(requireActivity(), fileName)
                                    }
                                }
                                // Reported right after posting the share to the UI thread, so
                                // taskShare is sent whether or not the share itself completes.
                                viewModel.taskShare(shareType)
                            }) { throwable -> toast(throwable.getMsg()) })
                    }
                }
                Status.FAILURE -> {
                    toast(it.throwable?.getMsg() ?: "未知错误")
                }
                Status.START -> {

                }
                Status.LOADING -> {

                }
            }
        })
    }

}
