/*
 * Runs a box-opening screen for one draw type read from the fragment arguments, with its data held
 * in HuntViewMode LiveData. The help icon opens a rules page. The get-count button either posts a
 * GO_TASK event or asks for a rewarded video through videoType. The open-box button starts the box
 * animation and calls luckyChest. Observers chain the replies: videoType picks an ad loader, a
 * true reward-verify signal reports videoEnd, and videoEnd or luckyChest results fill and show the
 * flop popup, request videoNoReward(3) and reload the count.
 */
package com.ixronia.hunt.hunt

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ScreenUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.module.lemlin.base.BaseApplication
import com.module.lemlin.base.loadRoundImage
import com.module.lemlin.mode.ViewModeFragment
import com.module.lemlin.rxhttp.Status
import com.module.lemlin.rxhttp.getMsg
import com.module.lemlin.util.AnimManager
import com.ixronia.hunt.R
import com.ixronia.hunt.entity.Action
import com.ixronia.hunt.entity.MainBean
import com.ixronia.hunt.mine.MineConfigActivity
import com.ixronia.hunt.mode.HuntViewMode
import com.ixronia.hunt.popup.DialogFlopPopup

import org.greenrobot.eventbus.EventBus

import razerdp.basepopup.BasePopupWindow

/**
 * Every handler reads the type back from arguments instead of caching it. Without newInstance,
 * getInt returns 0, so no type-1 or type-2 branch runs.
 */
class HuntGradeFragment : ViewModeFragment<HuntViewMode>() {

    companion object {
        private const val EXTRA_NAME_TYPE = "EXTRA_NAME_CATEGORY"
        /**
         * Storing type in the arguments Bundle keeps it when Android recreates the fragment,
         * unlike a constructor field.
         */
        fun newInstance(type: Int): HuntGradeFragment {
            val args = Bundle()
            args.putInt(EXTRA_NAME_TYPE, type)
            val fragment = HuntGradeFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The popup is built lazily because requireContext() needs an attached fragment. initView
     * touches it first to set the dismiss listener. Its callback does nothing when the chosen item
     * has no drawable.
     */
    private val flopPopup: DialogFlopPopup by lazy {
        DialogFlopPopup(requireContext(), {
            if (it.drawable != null) {
                val bean = MainBean<Action, Any>(
                    type = Action.GO_MINE
                )
                EventBus.getDefault().post(bean)

                // Fly a round copy of the won item from the screen centre towards the bottom-right corner
                val imageView = ImageView(activity)
                // The 25 passed to loadRoundImage is half the 50 size. The start x is the screen
                // centre minus 25dp, which centres the 50dp image. The end x is width / 8 * 7 at
                // the bottom edge: on a 1080 px wide screen that is 135 * 7 = 945.
                imageView.layoutParams = LinearLayout.LayoutParams(
                    ConvertUtils.dp2px(50f),
                    ConvertUtils.dp2px(50f)
                )
                imageView.loadRoundImage(it.drawable, 25)
                AnimManager.Builder().with(requireActivity())
                    .animModule(AnimManager.AnimModule.BIG_CIRCLE)
                    .time(1500L)
                    .listener(object : AnimManager.AnimListener {
                        override fun setAnimBegin(a: AnimManager) {

                        }

                        // Stops the animation once the 1500 ms run ends. The begin callback is
                        // left empty.
                        override fun setAnimEnd(a: AnimManager) {
                            a.stopAnim()
                        }
                    })
                    .animView(imageView).build()
                    .startAnim(
                        intArrayOf((ScreenUtils.getAppScreenWidth() / 2 - ConvertUtils.dp2px(25f)), ScreenUtils.getAppScreenHeight() / 2),
                        intArrayOf(ScreenUtils.getAppScreenWidth() / 8 * 7,ScreenUtils.getAppScreenHeight())
                    )
            }
        })
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_hunt_grade
    }

    /**
     * The ViewModel is scoped to this fragment, so each HuntGradeFragment instance gets its own
     * HuntViewMode. The factory receives the application instance.
     */
    override fun viewModel(): HuntViewMode {
        return ViewModelProvider(
            this@HuntGradeFragment,
            ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)
        )[HuntViewMode::class.java]
    }

    override fun initView() {
        // Only types 1 and 2 open a rules page, each passing its own rule key to
        // MineConfigActivity.
        requireView().findViewById<ImageView>(R.id.ivHuntGradeHelp).setOnClickListener {
            arguments?.let { bundle ->
                val type = bundle.getInt(EXTRA_NAME_TYPE)
                if (type == 1) {
                    MineConfigActivity.open(requireActivity(), "普通寻宝规则", "ordinary_video_rule")
                }
                if (type == 2) {
                    MineConfigActivity.open(requireActivity(), "豪华寻宝规则", "luxury_video_rule")
                }
            }
        }

        // Type 2 only posts GO_TASK on the EventBus. Any other type, including a missing one read
        // as 0, requests a rewarded video whose reply arrives in videoTypeLiveData.
        requireView().findViewById<TextView>(R.id.tvHuntGradeGetNum).setOnClickListener {
            arguments?.let { bundle ->
                val type = bundle.getInt(EXTRA_NAME_TYPE)
                if (type == 2) {
                    val bean = MainBean<Action, Any>(
                        type = Action.GO_TASK
                    )
                    EventBus.getDefault().post(bean)
                } else {
                    val map =
                        mutableMapOf(
                            "advertisement_type" to 5,
                            "luck_draw_type" to type
                        )
                    viewModel.videoType(map)
                }
            }
        }

        // A known count of zero shows a toast and aborts the tap. If luckyNumLiveData holds no
        // data yet, this check is skipped and luckyChest is still called.
        requireView().findViewById<TextView>(R.id.tvHuntGradeOpenBox).setOnClickListener {
            arguments?.let { bundle ->
                val type = bundle.getInt(EXTRA_NAME_TYPE)
                viewModel.luckyNumLiveData.value?.httpData?.data?.let {
                    if (it.num == 0) {
                        toast("开宝箱次数不够！")
                        return@setOnClickListener
                    }
                }
                if (type == 1) {
                    fillBoxImage(R.drawable.ic_0002)
                }
                if (type == 2) {
                    fillBoxImage(R.drawable.ic_0001)
                }
                viewModel.luckyChest(type)
                // Disabled views take no clicks, so no second luckyChest or video request can
                // start until luckyGiftLiveData re-enables both buttons on success or failure.
                requireView().findViewById<TextView>(R.id.tvHuntGradeOpenBox).isEnabled = false
                requireView().findViewById<TextView>(R.id.tvHuntGradeGetNum).isEnabled = false
            }
        }

        // Sets the resting box image for the type. fillBoxImage hides it while the animated box
        // plays.
        arguments?.let { bundle ->
            val type = bundle.getInt(EXTRA_NAME_TYPE)
            if (type == 1) {
                requireView().findViewById<ImageView>(R.id.ivHuntGradeBox2)
                    .setImageResource(R.mipmap.ic_21903)
            }
            if (type == 2) {
                requireView().findViewById<ImageView>(R.id.ivHuntGradeBox2)
                    .setImageResource(R.mipmap.ic_21902)
            }
        }

        // Brings back the resting box when the popup closes. This undoes the INVISIBLE set by
        // fillBoxImage on the success path, which never restores it itself.
        flopPopup.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
            override fun onDismiss() {
                requireView().findViewById<ImageView>(R.id.ivHuntGradeBox2).visibility =
                    View.VISIBLE
            }
        })
    }

    /**
     * Requests the remaining count. The videoEnd observer also calls this method to refresh the
     * count after a reward.
     */
    override fun initData() {
        arguments?.let {
            val type = it.getInt(EXTRA_NAME_TYPE)
            viewModel.luckyGetLuckDraw(type)
        }
    }

    /**
     * A pull-to-refresh repeats the same count request as initData.
     */
    override fun onRefreshLoad() {
        super.onRefreshLoad()
        arguments?.let {
            val type = it.getInt(EXTRA_NAME_TYPE)
            viewModel.luckyGetLuckDraw(type)
        }
    }

    override fun initViewMode() {
        // Only successful replies rewrite the label, so a failed reload leaves the last count
        // showing.
        viewModel.luckyNumLiveData.observe(viewLifecycleOwner) {
            if (it.status != Status.SUCCESS) {
                return@observe
            }
            it.httpData?.let {
                it.data?.let {
                    requireView().findViewById<TextView>(R.id.tvHuntGradeRemainNum).text =
                        "剩余次数：" + it.num
                }
            }
        }
        // Null is what the reward-verify handler writes after use, so it must be skipped here. For
        // cid 1 or 2 with a non-empty advertising_space, the matching rewarded loader runs. A null
        // space shows a toast, and an empty space or any other cid does nothing.
        viewModel.videoTypeLiveData.observe(viewLifecycleOwner) {
            if (it == null) return@observe
            if (it.status == Status.FAILURE) {
                toast(it.throwable?.getMsg() ?: "未知错误")
            }
            if (it.status != Status.SUCCESS) {
                return@observe
            }
            it.httpData?.let {
                it.data?.let {
                    val cid = it.cid
                    val spaceId = it.advertising_space
                    if (spaceId == null) toast("广告位ID为空") else {
                        if (cid == 1 && spaceId.isNotEmpty()) {
                            viewModel.loadRewardVideoAdCSJ(requireActivity(), spaceId)
                        } else if (cid == 2 && spaceId.isNotEmpty()) {
                            viewModel.loadRewardVideoAdYLH(requireActivity(), spaceId)
                        }
                    }
                }
            }
        }
        // Null here comes from this observer's own reset after a reward is shown.
        viewModel.videoEndLiveData.observe(viewLifecycleOwner) {
            if (it == null) return@observe
            if (it.status == Status.FAILURE) {
                toast(it.throwable?.getMsg() ?: "未知错误")
            }
            if (it.status != Status.SUCCESS) {
                return@observe
            }
            it.httpData?.let {
                // The popup gets the reward data, the count reloads through initData, and the
                // no-reward request fetches a native ad slot.
                flopPopup.fillData(it.data).showPopupWindow()
                viewModel.videoNoReward(3)
                initData()
                // Handled once: a new view's observer does not show this reward again.
                viewModel.videoEndLiveData.value = null
            }
        }
        // Failures are ignored silently. cid selects the native express loader only when
        // advertising_space is non-empty.
        viewModel.videoNoRewardLiveData.observe(viewLifecycleOwner) {
            if (it.status != Status.SUCCESS) {
                return@observe
            }
            it.httpData?.let {
                val cid = it.data?.cid
                val spaceId = it.data?.advertising_space
                if (cid == 1 && !spaceId.isNullOrEmpty()) {
                    viewModel.loadNativeExpressAdCSJ(requireActivity(), spaceId)
                }
                if (cid == 2 && !spaceId.isNullOrEmpty()) {
                    viewModel.loadNativeExpressAdYLH(requireActivity(), spaceId)
                }
            }
        }
        // A failure shows the toast, restores the resting box and re-enables both buttons, fully
        // undoing the open-box tap. It then stops at the status check below.
        viewModel.luckyGiftLiveData.observe(viewLifecycleOwner) {
            if (it.status == Status.FAILURE) {
                toast(it.throwable?.getMsg() ?: "未知错误")
                requireView().findViewById<ImageView>(R.id.ivHuntGradeBox2).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvHuntGradeOpenBox).isEnabled = true
                requireView().findViewById<TextView>(R.id.tvHuntGradeGetNum).isEnabled = true
            }
            if (it.status != Status.SUCCESS) {
                return@observe
            }
            // Success re-enables the buttons and reloads the count before showing the won item.
            // The resting box stays hidden until the popup is dismissed.
            requireView().findViewById<TextView>(R.id.tvHuntGradeOpenBox).isEnabled = true
            requireView().findViewById<TextView>(R.id.tvHuntGradeGetNum).isEnabled = true
            arguments?.let { bundle ->
                val type = bundle.getInt(EXTRA_NAME_TYPE)
                viewModel.luckyGetLuckDraw(type)
            }
            it.httpData?.let {
                it.data?.let {
                    flopPopup.fillData(it).showPopupWindow()
                    viewModel.videoNoReward(3)
                }
            }
        }
        viewModel.rewardVerifyAdLiveData.observe(viewLifecycleOwner) {
            // Only a true signal triggers reporting, and this handler resets it to false after
            // use.
            if (!it) {
                return@observe
            }
            // The reward is reported against the video_log_id from the most recent videoType
            // response. That response must still be held when the verify signal fires, or the
            // reward is not reported. Both are then cleared, so a new view's observers are not
            // handed them again to load the ad or report the reward a second time.
            viewModel.videoTypeLiveData.value?.let {
                it.httpData?.let {
                    it.data?.let {
                        viewModel.videoEnd(it.video_log_id)
                        viewModel.rewardVerifyAdLiveData.value = false
                        viewModel.videoTypeLiveData.value = null
                    }
                }
            }
        }
        // Any ad view delivered here goes into the popup, whether or not the popup is showing.
        viewModel.viewAdLiveData.observe(viewLifecycleOwner) {
            it?.let {
                flopPopup.fillViewAd(it)
            }
        }
    }

    /**
     * Swaps the resting box for ivHuntGradeBox and loads iconRes into it. CircleCrop is applied
     * twice: directly for bitmaps, and wrapped in WebpDrawableTransformation so the crop also
     * applies when the resource decodes to an animated WebpDrawable. Using optionalTransform means
     * a resource type that neither transform supports is loaded uncropped instead of failing.
     */
    private fun fillBoxImage(iconRes: Int) {
        requireView().findViewById<ImageView>(R.id.ivHuntGradeBox2).visibility = View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.ivHuntGradeBox).visibility = View.VISIBLE
        val transformation: Transformation<Bitmap> = CircleCrop()
        Glide.with(requireContext()).load(iconRes)
            .addListener(object : RequestListener<Drawable> {
                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Play the animated box only once
                    (resource as? WebpDrawable)?.apply {
                        setLoopCount(1)
                    }
                    // Returning false lets Glide still set the drawable into the ImageView.
                    // Returning true would tell Glide the listener had done it.
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false leaves the failure to Glide's normal error handling. The
                    // resting box stays INVISIBLE.
                    return false
                }
            })
            .optionalTransform(transformation)
            .optionalTransform(WebpDrawable::class.java, WebpDrawableTransformation(transformation))
            .into(requireView().findViewById<ImageView>(R.id.ivHuntGradeBox))
    }
}
