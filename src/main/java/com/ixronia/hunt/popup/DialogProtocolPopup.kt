/*
 * A consent dialog for the user agreement and the privacy policy that cannot be closed with the
 * back key or by tapping outside, so the user has to press one of its two buttons. The same popup
 * serves two screens. setContentText fills in the consent text with two tappable document titles,
 * and setHintText replaces every text with a follow-up prompt. Tapping a title calls onProtocol
 * with a display title and a key. The buttons only call their callbacks and never dismiss the
 * popup, so the caller controls what happens next.
 */
package com.ixronia.hunt.popup

import android.annotation.SuppressLint
import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.animation.Animation
import android.widget.TextView

import com.blankj.utilcode.util.ColorUtils
import com.ixronia.hunt.R

import razerdp.basepopup.BasePopupWindow
import razerdp.util.animation.AlphaConfig
import razerdp.util.animation.AnimationHelper

@SuppressLint("InflateParams")
class DialogProtocolPopup(context: Context,
                          val onConfirm: () -> Unit,
                          val onCancel: () -> Unit,
                          val onProtocol: (String, String) -> Unit) : BasePopupWindow(context) {

    init {
        // 点击返回无法取消
        setBackPressEnable(false)
        // Combined with the disabled back key, this leaves the confirm and cancel buttons as the
        // only way out of the dialog.
        setOutSideDismiss(false)
    }

    init {
        setContentView(R.layout.popup_dialog_protocol)
    }

    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)
        // These callbacks take no arguments, so they cannot tell whether the hint text or the
        // consent text is showing; the caller has to track that.
        contentView.findViewById<TextView>(R.id.tvDialogProtocolConfirm).setOnClickListener { onConfirm() }
        contentView.findViewById<TextView>(R.id.tvDialogProtocolCancel).setOnClickListener { onCancel() }
    }

    override fun onCreateShowAnimation(): Animation {
        return AnimationHelper.asAnimation().withAlpha(AlphaConfig.IN).toShow()
    }

    override fun onCreateDismissAnimation(): Animation {
        return AnimationHelper.asAnimation().withAlpha(AlphaConfig.OUT).toDismiss()
    }

    /** 提示文字 */
    fun setHintText(): DialogProtocolPopup = also {
        contentView.findViewById<TextView>(R.id.tvDialogProtocolTitle).text = "提示"
        // Plain text overwrites any earlier spannable content, which also removes the clickable
        // titles.
        contentView.findViewById<TextView>(R.id.tvDialogProtocolContent).text = "非常抱歉给您带来困扰，没有您的同意我们无法继续为您提供服务。\n确定退出？"
        contentView.findViewById<TextView>(R.id.tvDialogProtocolConfirm).text = "我在想想"
        contentView.findViewById<TextView>(R.id.tvDialogProtocolCancel).text = "退出应用"
    }

    /** 设置协议内容 */
    fun setContentText(): DialogProtocolPopup = also {
        contentView.findViewById<TextView>(R.id.tvDialogProtocolTitle).text = "用户协议及隐私协议"
        contentView.findViewById<TextView>(R.id.tvDialogProtocolConfirm).text = "同意"
        contentView.findViewById<TextView>(R.id.tvDialogProtocolCancel).text = "不同意"
        //内容文字
        val content = "尊敬的指尖寻宝用户：我们尊重并保护您的个人隐私，为保障您的权益，请在注册登录前完整阅读并充分理解《用户协议》和《隐私协议》以帮助您了解维护自己隐私权的方式，一但您开始使用本软件服务，我们将按照上述内容中约定的权利和义务来处理您的个人信息。点击“同意”即表示您已阅读并接受上述内容之约定条款，然后我们将继续为您服务。"
        val spannableString = SpannableString(content)
        // The range runs from the first 《 to just past the first 》, because the end index is
        // exclusive. If 《 sits at index i and 》 at j, the span covers [i, j+1) and includes both
        // brackets. The text must contain the brackets, since a -1 index makes setSpan throw.
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                onProtocol.invoke("用户协议", "user_agreement")
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // The main colour with the underline removed makes the title look like highlighted
                // text rather than a default link.
                ds.color = ColorUtils.getColor(R.color.colorMain)
                ds.isUnderlineText = false
            }
        }, content.indexOf("《"), content.indexOf("》")+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // lastIndexOf picks out the second bracketed title. This works only because the text holds
        // exactly two pairs; with a single pair both spans would cover the same range.
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                onProtocol.invoke("隐私协议", "privacy_policy")
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ColorUtils.getColor(R.color.colorMain)
                ds.isUnderlineText = false
            }
        }, content.lastIndexOf("《"), content.lastIndexOf("》")+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        contentView.findViewById<TextView>(R.id.tvDialogProtocolContent).text = spannableString
        // Without LinkMovementMethod the TextView does not pass taps to ClickableSpan, so the
        // titles would be drawn in colour but would not respond.
        contentView.findViewById<TextView>(R.id.tvDialogProtocolContent).movementMethod = LinkMovementMethod.getInstance()
    }
}
