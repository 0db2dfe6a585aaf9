/*
 * A share sheet with two buttons that slides up from the bottom of the parent over a blurred
 * background and slides back down when dismissed. Both buttons call the same onConfirm with the
 * view that was clicked, so the caller has to tell them apart by that view. Each button then
 * closes the sheet.
 */
package com.ixronia.hunt.popup

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.TextView

import com.ixronia.hunt.R

import razerdp.basepopup.BasePopupWindow

@SuppressLint("InflateParams")
class DialogSharePopup(context: Context,
                       val onConfirm: (View) -> Unit) : BasePopupWindow(context) {

    init {
        setBlurBackgroundEnable(true)
    }

    init {
        setContentView(R.layout.popup_dialog_share)
    }

    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)
        contentView.findViewById<TextView>(R.id.tvDialogShareWX).setOnClickListener {
            onConfirm.invoke(it)
            // onConfirm runs before dismiss, so the callback runs while the sheet is still
            // showing.
            dismiss()
        }
        contentView.findViewById<TextView>(R.id.tvDialogShareQQ).setOnClickListener {
            onConfirm.invoke(it)
            dismiss()
        }
    }

    override fun onCreateShowAnimation(width: Int, height: Int): Animation {
        // The Y offset goes from 1 parent height below its place to 0, so the sheet rises from the
        // bottom edge in 400 ms.
        return TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 1f,
                Animation.RELATIVE_TO_PARENT, 0f).apply {
            duration = 400
        }
    }

    override fun onCreateDismissAnimation(): Animation {
        // The reverse of the show animation: the Y offset goes from 0 to one parent height, moving
        // the sheet down out of view.
        return TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 1f).apply {
            duration = 400
        }
    }

}
