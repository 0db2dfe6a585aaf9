/*
 * One reward popup is reused for every kind of reward. Each fillData overload maps its reward to
 * an image, a text, a sign-in flag and an optional double id, and the shared fill writes these
 * into the views looked up in onViewCreated. Callers fill it, may hand it an ad view through
 * fillViewAd, then show it. Both action buttons dismiss the popup before calling back.
 */
package com.ixronia.hunt.popup

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.module.lemlin.base.loadCropImage
import com.ixronia.hunt.R
import com.ixronia.hunt.app.AppConstance
import com.ixronia.hunt.entity.LuckyFlop
import com.ixronia.hunt.entity.LuckyGift
import com.ixronia.hunt.entity.LuckyGrid
import com.ixronia.hunt.entity.LuckyReceive
import com.ixronia.hunt.entity.LuckySign
import com.ixronia.hunt.entity.VideoEnd
import razerdp.basepopup.BasePopupWindow
import razerdp.util.animation.AnimationHelper
import razerdp.util.animation.ScaleConfig

/**
 * @desc 奖励弹窗. Confirm dismisses, then passes the reward ImageView to onConfirm (its tag is true
 * for a sign-in reward). The double button (sign-in rewards with double_switch 1) dismisses, then
 * passes a view whose id is the reward's id to onDouble.
 */
class DialogFlopPopup(
    context: Context,
    val onConfirm: (ImageView) -> Unit = {},
    val onDouble: (View) -> Unit = {}
) : BasePopupWindow(context) {

    // Set in onViewCreated; fill and fillViewAd write to these, so they must run after it.
    private lateinit var ivImage: ImageView
    private lateinit var tvText: TextView
    private lateinit var tvDouble: TextView
    private lateinit var flAd: FrameLayout

    init {
        setBlurBackgroundEnable(true)
        setContentView(R.layout.popup_dialog_flop)
    }

    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)
        ivImage = contentView.findViewById(R.id.ivDialogFlopImage)
        tvText = contentView.findViewById(R.id.tvDialogFlopText)
        tvDouble = contentView.findViewById(R.id.tvDialogFlopDouble)
        flAd = contentView.findViewById(R.id.flDialogFlopAd)
        // Default tag, so onConfirm always reads a Boolean even if fill never ran.
        ivImage.tag = false
        contentView.findViewById<View>(R.id.ivDialogFlopClose).setOnClickListener { dismiss() }
        contentView.findViewById<View>(R.id.tvDialogFlopConfirm).setOnClickListener {
            // The popup is already closing when the callback runs.
            dismiss()
            onConfirm(ivImage)
        }
        tvDouble.setOnClickListener {
            dismiss()
            // it is tvDouble, whose view id fill replaced with the reward id, so the callback can
            // read the reward through view.id.
            onDouble(it)
        }
    }

    override fun onCreateShowAnimation(): Animation {
        return AnimationHelper.asAnimation().withScale(ScaleConfig.CENTER).toShow()
    }

    override fun onCreateDismissAnimation(): Animation {
        return AnimationHelper.asAnimation().withScale(ScaleConfig.CENTER).toDismiss()
    }

    /** 签到奖励 */
    fun fillData(sign: LuckySign): DialogFlopPopup =
        fill(sign.image, sign.text, true, if (sign.double_switch == 1) sign.id else null)

    /** 视频奖励 */
    fun fillData(videoEnd: VideoEnd): DialogFlopPopup = fill(videoEnd.image, videoEnd.text)

    /** 宝箱奖励 */
    fun fillData(gift: LuckyGift): DialogFlopPopup = fill(gift.image, gift.title)

    /** 任务奖励 */
    fun fillData(receive: LuckyReceive): DialogFlopPopup = fill(receive.image, receive.text)

    /** 翻牌奖励 */
    fun fillData(flop: LuckyFlop): DialogFlopPopup = fill(flop.image, flop.title)

    /** 九色格奖励 */
    fun fillData(grid: LuckyGrid): DialogFlopPopup = fill(grid.image, grid.title)

    /** 弹窗内的信息流广告 */
    fun fillViewAd(view: View) {
        (view.parent as? ViewGroup)?.removeView(view)
        // Keeps one ad at a time: whatever is in the frame goes before the new view is added. The
        // view was detached from any earlier parent just above, since a view can have only one
        // parent.
        flAd.removeAllViews()
        flAd.addView(view)
    }

    private fun fill(
        image: String?,
        text: String?,
        isSign: Boolean = false,
        doubleId: Int? = null
    ): DialogFlopPopup {
        // The tag carries the sign-in flag to onConfirm. Clearing the drawable stops the last
        // reward's picture from showing while the new one loads, or when image is null.
        ivImage.tag = isSign
        ivImage.setImageDrawable(null)
        // relative image paths get the image host prepended
        image?.let {
            val isHttp = it.take(5).contains("http")
            ivImage.loadCropImage((if (isHttp) "" else AppConstance.URL_IMAGE) + it)
        }
        tvText.text = text
        // The double button shows only when an id came in. For a sign-in reward that means
        // double_switch is 1, so a double_switch of 0 hides it.
        tvDouble.visibility = if (doubleId == null) View.GONE else View.VISIBLE
        // Overwrites the button's view id with the reward id, so a later
        // findViewById(R.id.tvDialogFlopDouble) on this content no longer finds it; the tvDouble
        // field still does.
        doubleId?.let { tvDouble.id = it }
        // the previous reward's ad goes; a new one arrives through fillViewAd
        flAd.removeAllViews()
        // Returns itself so that a caller can chain showPopupWindow.
        return this
    }
}
