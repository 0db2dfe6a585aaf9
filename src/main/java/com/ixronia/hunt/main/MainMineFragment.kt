/*
 * Shows the signed-in user's profile page and wires each menu entry either to an activity or to a
 * request on a fragment-scoped TaskViewMode. initData and onRefreshLoad request user info.
 * initViewMode observes the view model's LiveData and turns each successful result into UI: the
 * profile header, the customer service page, ad loading, and the card flip popup. The reward path
 * is a chain: a videoType result loads a reward ad, its verification triggers taskSign or
 * videoEnd, and that result reopens the flip popup. fillData caches the user in
 * THApplication.userInfo and fills the header views.
 */
package com.ixronia.hunt.main

import android.content.Intent
import android.net.Uri
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ScreenUtils
import com.module.lemlin.base.BaseApplication
import com.module.lemlin.base.loadCircleImage
import com.module.lemlin.base.loadRoundImage
import com.module.lemlin.mode.ViewModeFragment
import com.module.lemlin.rxhttp.Status
import com.module.lemlin.rxhttp.getMsg
import com.module.lemlin.util.AnimManager
import com.ixronia.hunt.R
import com.ixronia.hunt.app.THApplication
import com.ixronia.hunt.entity.Action
import com.ixronia.hunt.entity.MainBean
import com.ixronia.hunt.entity.UserInfo
import com.ixronia.hunt.mine.MineAboutActivity
import com.ixronia.hunt.mine.MineCardActivity
import com.ixronia.hunt.mine.MineConfigActivity
import com.ixronia.hunt.mine.MineInfoActivity
import com.ixronia.hunt.mine.MineMergeActivity
import com.ixronia.hunt.mine.MineOpinionActivity
import com.ixronia.hunt.mode.TaskViewMode
import com.ixronia.hunt.popup.DialogFlopPopup
import com.ixronia.hunt.popup.DialogHintPopup
import com.ixronia.hunt.task.TaskInviteActivity

import org.greenrobot.eventbus.EventBus

class MainMineFragment : ViewModeFragment<TaskViewMode>() {

    /**
     * The view model comes from an AndroidViewModelFactory over the BaseApplication instance and
     * is scoped to this fragment, so every call during the fragment's life returns the same
     * TaskViewMode.
     */
    override fun viewModel(): TaskViewMode {
        val viewModeFactory = ViewModelProvider.AndroidViewModelFactory(
            BaseApplication.INSTANCE)
        return ViewModelProvider(
            this,
            viewModeFactory
        ).get(TaskViewMode::class.java)
    }

    companion object {
        fun newInstance(): MainMineFragment {
            return MainMineFragment()
        }
    }

    override fun getLayoutResId(): Int = R.layout.fragment_main_mine

    override fun initView() {
        // The top bar gets a top margin equal to the status bar height, so its content sits below
        // the status bar.
        BarUtils.addMarginTopEqualStatusBarHeight(requireView().findViewById<FrameLayout>(R.id.flMainMineBar))
        //编辑资料
        requireView().findViewById<TextView>(R.id.tvMineInfo).setOnClickListener {
            MineInfoActivity.open(requireActivity())
        }
        //卡牌礼包
        requireView().findViewById<FrameLayout>(R.id.flMineCard).setOnClickListener {
            MineCardActivity.open(requireActivity())
        }
        //奖品合成
        requireView().findViewById<TextView>(R.id.tvMineMerge).setOnClickListener {
            MineMergeActivity.open(requireActivity())
        }
        //每日签到
        requireView().findViewById<TextView>(R.id.tvMineSign).setOnClickListener {
            // Sign-in opens no screen from here; it only asks the view model for the sign list.
            viewModel.taskSignList()
        }
        //邀请有礼
        requireView().findViewById<TextView>(R.id.tvMineInvite).setOnClickListener {
            TaskInviteActivity.open(requireActivity())
        }
        //联系客服
        requireView().findViewById<TextView>(R.id.tvMineService).setOnClickListener {
            // Customer service first fetches the "service_mobile" config, and the page opens only
            // when otherConfigLiveData delivers a success.
            viewModel.otherGetConfig("service_mobile")
        }
        //意见反馈
        requireView().findViewById<TextView>(R.id.tvMineOpinion).setOnClickListener {
            MineOpinionActivity.open(requireActivity())
        }
        //关于我们
        requireView().findViewById<TextView>(R.id.tvMineAbout).setOnClickListener {
            MineAboutActivity.open(requireActivity())
        }
    }

    override fun initData() {
        viewModel.userInfo()
    }

    override fun onRefreshLoad() {
        super.onRefreshLoad()
        // The cached user is shown at once. The fresh userInfo request then replaces it when its
        // result arrives through userInfoLiveData.
        THApplication.userInfo?.let { fillData(it) }
        viewModel.userInfo()
    }

    override fun initViewMode() {
        viewModel.userInfoLiveData.observe(this) {
            // A failure shows the error message, or a fallback text, and then falls through to the
            // status check. This means both loading and failed states return before any view is
            // touched.
            if (it.status == Status.FAILURE) {
                toast(it.throwable?.getMsg() ?: "未知错误")
            }
            if (it.status != Status.SUCCESS) {
                return@observe
            }
            it.httpData?.data?.let {
                fillData(it)
            }
        }
        //联系客服
        viewModel.otherConfigLiveData.observe(viewLifecycleOwner) {
            if (it.status == Status.FAILURE) {
                toast(it.throwable?.getMsg() ?: "未知错误")
            }
            if (it.status != Status.SUCCESS) {
                return@observe
            }
            it.httpData?.data?.let {
                // The content is kept so that hintPopup's confirm action has a number to dial.
                mContactNumber = it.content
                MineConfigActivity.openUrl(requireActivity(),
                    "联系客服",
                    it.content)
            }
        }
        //加载信息流广告
        viewModel.videoNoRewardLiveData.observe(this) {
            if (it.status != Status.SUCCESS) {
                return@observe
            }
            val cid = it.httpData?.data?.cid
            val adsId = it.httpData?.data?.advertising_space
            // cid picks the native ad loader: 1 uses the CSJ loader and 2 uses the YLH one. Any
            // other cid, or a null or empty advertising_space, loads nothing.
            when (cid) {
                1 -> {
                    if (adsId?.isNotEmpty() == true) {
                        viewModel.loadNativeExpressAdCSJ(requireActivity(), adsId)
                    }
                }
                2 -> {
                    if (adsId?.isNotEmpty() == true) {
                        viewModel.loadNativeExpressAdYLH(requireActivity(), adsId)
                    }
                }
            }
        }
        //加载激励广告
        viewModel.videoTypeLiveData.observe(this) {
            if (it.status != Status.SUCCESS) {
                return@observe
            }
            val cid = it.httpData?.data?.cid
            val adsId = it.httpData?.data?.advertising_space
            // The mapping is the same as for native ads, but these calls load reward videos, whose
            // verification reaches rewardVerifyAdLiveData below.
            when (cid) {
                1 -> {
                    if (adsId?.isNotEmpty() == true) {
                        viewModel.loadRewardVideoAdCSJ(requireActivity(), adsId)
                    }
                }
                2 -> {
                    if (adsId?.isNotEmpty() == true) {
                        viewModel.loadRewardVideoAdYLH(requireActivity(), adsId)
                    }
                }
            }
        }
        //奖励验证
        viewModel.rewardVerifyAdLiveData.observe(this) {
            // Only a true verification result continues.
            if (it.not()) {
                return@observe
            }
            // isRewardVerifyAdSign chooses between the sign-in reward and the plain video reward.
            // For sign-in, the id comes from the sign list entry at index sign_num, or 0 when that
            // is null; for example, sign_num 2 picks the third entry.
            if (viewModel.isRewardVerifyAdSign) {
                val id = viewModel.taskSignLiveData.value?.httpData?.data?.let {
                    return@let it.list[it.sign_num ?: 0].id
                }
                viewModel.videoTypeLiveData.value?.httpData?.data?.video_log_id?.let {
                    // taskSign needs both the sign id and the video_log_id of the last videoType
                    // response. If either is missing, nothing is sent and the flag stays set.
                    viewModel.taskSign(id ?: return@observe, it)
                    viewModel.isRewardVerifyAdSign = false
                }
            } else {
                // Otherwise the reward is claimed through videoEnd, using the video log id of the
                // last videoType response.
                viewModel.videoTypeLiveData.value?.httpData?.data?.let {
                    viewModel.videoEnd(it.video_log_id)
                }
            }
        }
        //翻牌
        viewModel.luckySignLiveData.observe(this) { response ->
            if (response.status == Status.FAILURE) {
                toast(response.throwable?.getMsg() ?: "未知错误")
            }
            if (response.status != Status.SUCCESS) {
                return@observe
            }
            response.httpData?.data?.let {
                flopPopup.fillData(it).showPopupWindow()
                // After the flip result is shown, ad parameters of type 3 are requested. The
                // videoNoRewardLiveData observer above turns them into a native ad load.
                viewModel.videoNoReward(3)
            }
        }
        //视频获得奖励
        viewModel.videoEndLiveData.observe(viewLifecycleOwner) {
            if (it.status == Status.FAILURE) {
                toast(it.throwable?.getMsg() ?: "未知错误")
            }
            if (it.status != Status.SUCCESS) {
                return@observe
            }
            it.httpData?.also {
                flopPopup.fillData(it.data).showPopupWindow()
                viewModel.videoNoReward(3)
                // A successful video reward also closes the view model's sign popup if it is still
                // open.
                if (viewModel.signPopup.isShowing) {
                    viewModel.signPopup.dismiss()
                }
            }
        }
        viewModel.viewAdLiveData.observe(viewLifecycleOwner) {
            // Null values are skipped, so the popup only ever receives a real ad.
            it?.also { flopPopup.fillViewAd(it) }
        }
    }

    /**
     * The popup is created on first use, because it needs requireContext. Its first callback reads
     * the clicked view's tag: true reloads the sign list. When the tag is false and the view shows
     * an image, a 50dp rounded copy of that image flies from the screen center toward the lower
     * right, and GO_MINE is posted on the default EventBus.
     */
    private val flopPopup by lazy {
        DialogFlopPopup(requireContext(), { view ->
            if (view.tag as Boolean) {
                viewModel.taskSignList()
            } else if (view.drawable != null) {
                //卡牌飞向"我的"入口的动画
                val imageView = ImageView(activity)
                imageView.layoutParams = LinearLayout.LayoutParams(ConvertUtils.dp2px(50f),
                    ConvertUtils.dp2px(50f))
                imageView.loadRoundImage(view.drawable, 25)
                val animManager = AnimManager.Builder()
                    .with(requireActivity())
                    .animModule(AnimManager.AnimModule.BIG_CIRCLE)
                    .time(1200L)
                    .listener(object : AnimManager.AnimListener {
                        override fun setAnimEnd(a: AnimManager) {
                            a.stopAnim()
                        }

                        override fun setAnimBegin(a: AnimManager) {
                        }
                    })
                    .animView(imageView)
                    .build()
                animManager.startAnim(
                    intArrayOf(ScreenUtils.getAppScreenWidth() / 2 - ConvertUtils.dp2px(
                        25f),
                        ScreenUtils.getAppScreenHeight() / 2),
                    intArrayOf(ScreenUtils.getAppScreenWidth() / 8 * 7,
                        ScreenUtils.getAppScreenHeight())
                )
                EventBus.getDefault().post(MainBean<Action, Any>(type = Action.GO_MINE))
            }
        }, { view ->
            //请求视频广告参数
            val map = mutableMapOf<String, Any>()
            map["advertisement_type"] = 5
            map["luck_draw_type"] = 7
            map["model_type"] = 6
            map["reward_id"] = view.id
            viewModel.videoType(map)
        })
    }

    /**
     * This is set from the customer service config and read only when hintPopup's confirm action
     * runs.
     */
    private var mContactNumber: String? = null
    private val hintPopup: DialogHintPopup by lazy {
        // Confirm always dismisses the popup first. A null or empty number shows a toast.
        // Otherwise only SHOW_PHONE acts: it opens the dialer with the number filled in through a
        // tel: URI, but does not place the call.
        DialogHintPopup(requireContext(), onConfirm = { view, type ->
            hintPopup.dismiss()
            if (mContactNumber.isNullOrEmpty()) {
                toast("请设置正确的联系方式")
            } else {
                when (type) {
                    DialogHintPopup.Type.SHOW_PHONE -> {
                        val intent = Intent(Intent.ACTION_DIAL)
                        val data = Uri.parse("tel:$mContactNumber")
                        intent.data = data
                        startActivity(intent)
                    }
                    else -> {
                    }
                }
            }
        }, onCancel = { view, type -> hintPopup.dismiss() })
    }

    private fun fillData(userInfo: UserInfo) {
        // Storing the user globally lets onRefreshLoad show it before the next response arrives.
        THApplication.userInfo = userInfo
        // Only the first five characters are checked; a short or null avatar counts as relative.
        // "https" already contains "http", so the second test adds nothing.
        val isHttp = userInfo.avatar.orEmpty().take(5).contains("http")
                || userInfo.avatar.orEmpty().take(5).contains("https")
        // Relative avatar paths get the media host prefixed, while values that look like full URLs
        // are used unchanged.
        requireView().findViewById<ImageView>(R.id.ivMineUserHeads)
            .loadCircleImage((if (isHttp) "" else "http://media.example") + userInfo.avatar,
                5,
                ColorUtils.getColor(R.color.colorMain))
        requireView().findViewById<TextView>(R.id.tvMineUserName).text = userInfo.nickname
        // For example, identification_code 1024 and lucky 7 give "ID:1024  幸运值:7".
        requireView().findViewById<TextView>(R.id.tvMineUserId).text =
            "ID:" + userInfo.identification_code + "  幸运值:" + userInfo.lucky
        requireView().findViewById<TextView>(R.id.flMineCardNum).text =
            userInfo.cart_num.toString()
    }
}
