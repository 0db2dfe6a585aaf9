/*
 * Shows a card popup over a blurred background, with an image and one action button whose meaning
 * depends on a scheme type: "2" means receive and "3" means give. Callers chain setFillImage and
 * setSchemeType after construction. setSchemeType must come before the user taps, because it
 * stores the type the click handler reads and also relabels the button.
 */
package com.ixronia.hunt.popup

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.ixronia.hunt.app.AppConstance
import com.module.lemlin.base.loadCenterImage
import com.ixronia.hunt.R

import razerdp.basepopup.BasePopupWindow
import razerdp.util.animation.AnimationHelper
import razerdp.util.animation.ScaleConfig

class DialogCardPopup(
    context: Context,
    val onConfirmReceive: (View) -> Unit,//确认领取
    val onConfirmGive: (View) -> Unit//确认赠送
) : BasePopupWindow(context) {

    /**
     * Null until setSchemeType runs, and read on every button tap.
     */
    private var schemeType: String? = null

    init {
        setBlurBackgroundEnable(true)
    }

    init {
        setContentView(R.layout.popup_dialog_card)
    }

    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)

        contentView.findViewById<TextView>(R.id.tvDialogCardReceive).setOnClickListener {
            // Matching is by exact string, so a value like "02" or " 2" falls through to the error
            // toast.
            when(schemeType){
                "2" -> onConfirmReceive.invoke(it)//领取
                "3" -> onConfirmGive.invoke(it)//赠送
                else -> ToastUtils.showShort("分享类型错误")
            }
            // Runs after every branch, including the error toast, so one tap always closes the
            // popup.
            dismiss()
        }
    }

    override fun onCreateShowAnimation(): Animation {
        return AnimationHelper.asAnimation()
            .withScale(ScaleConfig.CENTER)//居中缩放
            .toShow()//显示动画
    }

    override fun onCreateDismissAnimation(): Animation {
        return AnimationHelper.asAnimation()
            .withScale(ScaleConfig.CENTER)//同理，对应上面的设置
            .toDismiss()
    }

    fun setFillImage(image: String): DialogCardPopup {
        // Only the first five characters (fewer for a shorter string) are checked for a scheme.
        val head = image.take(5)
        val httpCheck = head.contains("http") || head.contains("https")

        // 相对路径时补上图片域名
        val domain = if (httpCheck) "" else AppConstance.URL_IMAGE

        contentView.findViewById<ImageView>(R.id.ivDialogCardImage).loadCenterImage(domain + image)

        return this
    }

    fun setSchemeType(schemeType: String): DialogCardPopup {
        this.schemeType = schemeType
        // Any other value is still stored but keeps the layout's label, and a tap then shows the
        // toast.
        if (this.schemeType == "2"){
            contentView.findViewById<TextView>(R.id.tvDialogCardReceive).text = "领取"
        }else if (this.schemeType == "3"){
            contentView.findViewById<TextView>(R.id.tvDialogCardReceive).text = "赠送"
        }
        return this
    }



}
