/*
 * Shows a blurred, fading two-button dialog with a title, a message, and two images. Callers build
 * it with confirm and cancel callbacks, then fill it through the chainable setters or through
 * setData, which writes all four texts and both images in one call. The buttons only forward their
 * clicks to those callbacks, so closing the dialog is left to the caller.
 */
package com.ixronia.hunt.popup

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView
import com.module.lemlin.base.loadCropImage
import com.ixronia.hunt.R
import razerdp.basepopup.BasePopupWindow
import razerdp.util.animation.AlphaConfig
import razerdp.util.animation.AnimationHelper

/**
 * @desc 兑换
 */
class DialogTurnPopup(
    context: Context,
    val onConfirm: (View) -> Unit,
    val onCancel: (View) -> Unit
) :
    BasePopupWindow(context) {

    init {
        setBlurBackgroundEnable(true)
    }

    init {
        setContentView(R.layout.popup_dialog_turn)
    }

    /**
     * Neither listener calls dismiss; each callback gets the clicked view and decides what happens
     * next.
     */
    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)
        contentView.findViewById<TextView>(R.id.tvDialogTurnConfirm).setOnClickListener {
            onConfirm(
                it
            )
        }
        contentView.findViewById<TextView>(R.id.tvDialogTurnCancel).setOnClickListener {
            onCancel(it)
        }
    }

    /**
     * Fade in on show and fade out on dismiss, unlike the scale used by the sign-in popup.
     */
    override fun onCreateShowAnimation(): Animation {
        return AnimationHelper.asAnimation().withAlpha(AlphaConfig.IN).toShow()
    }

    override fun onCreateDismissAnimation(): Animation {
        return AnimationHelper.asAnimation().withAlpha(AlphaConfig.OUT).toDismiss()
    }

    /**
     * Each single-text setter returns this, so calls can be chained.
     */
    fun setTextTitle(text: String): DialogTurnPopup {
        getContentView().findViewById<TextView>(R.id.tvDialogTurnTitle).text = text
        return this
    }

    fun setTextMessage(text: String): DialogTurnPopup {
        getContentView().findViewById<TextView>(R.id.tvDialogTurnMessage).text = text
        return this
    }

    fun setTextConfirm(text: String): DialogTurnPopup {
        getContentView().findViewById<TextView>(R.id.tvDialogTurnConfirm).text = text
        return this
    }

    fun setTextCancel(text: String): DialogTurnPopup {
        getContentView().findViewById<TextView>(R.id.tvDialogTurnCancel).text = text
        return this
    }

    /**
     * Overwrites every text set earlier through the single setters, and loads both images using
     * the same rule: the first five characters are checked for "http", otherwise the host prefix
     * is added.
     */
    fun setData(
        textTitle: String,
        textMessage: String,
        textConfirm: String,
        textCancel: String,
        src: String,
        srcExchange : String
    ): DialogTurnPopup {
        getContentView().findViewById<TextView>(R.id.tvDialogTurnTitle).text = textTitle
        getContentView().findViewById<TextView>(R.id.tvDialogTurnMessage).text = textMessage
        getContentView().findViewById<TextView>(R.id.tvDialogTurnConfirm).text = textConfirm
        getContentView().findViewById<TextView>(R.id.tvDialogTurnCancel).text = textCancel
        // relative image paths get the server host prepended
        getContentView().findViewById<ImageView>(R.id.ivDialogTurnIcon).loadCropImage(
            (if (src.take(5).contains("http") || src.take(5)
                    .contains("https")
            ) "" else "http://media.example") + src
        )
        // The second image follows the same prefix rule independently, so one image path can be
        // absolute while the other is relative.
        getContentView().findViewById<ImageView>(R.id.ivDialogTurnIconExchange).loadCropImage(
            (if (srcExchange.take(5).contains("http") || srcExchange.take(5)
                    .contains("https")
            ) "" else "http://media.example") + srcExchange
        )
        return this
    }
}
