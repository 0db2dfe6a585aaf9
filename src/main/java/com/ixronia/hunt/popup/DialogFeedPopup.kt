/*
 * Shows a bottom sheet over a blurred background where the user picks bug feedback or a feature
 * suggestion. The choice reaches onConfirm as an integer code: 1 for bug, 2 for suggestion. Cancel
 * closes the sheet without a callback, and both choice buttons run the callback before dismissing.
 */
package com.ixronia.hunt.popup

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.TextView

import com.ixronia.hunt.R

import razerdp.basepopup.BasePopupWindow

class DialogFeedPopup(
    context: Context,
    val onConfirm: (View, feedType: Int) -> Unit//反馈提交
) : BasePopupWindow(context) {

    init {
        setBlurBackgroundEnable(true)
    }

    init {
        setContentView(R.layout.popup_dialog_feed)
    }

    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)

        contentView.findViewById<TextView>(R.id.tvDialogFeedCancel).setOnClickListener {
            dismiss()
        }

        contentView.findViewById<TextView>(R.id.tvDialogFeedBug).setOnClickListener { //bug反馈
            // The caller tells the two choices apart only by this number, so its handling must use
            // the same codes.
            onConfirm.invoke(it, 1)
            dismiss()
        }

        contentView.findViewById<TextView>(R.id.tvDialogFeedSuggest).setOnClickListener {//功能建议
            onConfirm.invoke(it, 2)
            dismiss()
        }
    }

    /**
     * Starts one full parent height below (Y fraction 1.0) and slides up to its resting place
     * (0.0) in 400 ms, with X unchanged.
     */
    override fun onCreateShowAnimation(w: Int, h: Int): Animation? {
        return TranslateAnimation(
            Animation.RELATIVE_TO_PARENT,
            0.0f,
            Animation.RELATIVE_TO_PARENT,
            0.0f,
            Animation.RELATIVE_TO_PARENT,
            1.0f,
            Animation.RELATIVE_TO_PARENT,
            0.0f
        ).apply {
            duration = 400
        }
    }

    override fun onCreateDismissAnimation(): Animation? {
        // Reverse of the show animation: it moves from 0.0 to 1.0 of the parent height, sliding
        // down out of view over the same 400 ms.
        return TranslateAnimation(
            Animation.RELATIVE_TO_PARENT,
            0.0f,
            Animation.RELATIVE_TO_PARENT,
            0.0f,
            Animation.RELATIVE_TO_PARENT,
            0.0f,
            Animation.RELATIVE_TO_PARENT,
            1.0f
        ).apply {
            duration = 400
        }
    }

}
