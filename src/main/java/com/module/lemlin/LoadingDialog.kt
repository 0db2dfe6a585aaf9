/*
 * Shows one loading popup, built from a layout resource with optional background blur and colour,
 * and closes it again. The object keeps the popup from the latest show so that dismiss can reach
 * it.
 */
package com.module.lemlin

import android.content.Context
import android.graphics.Color

import androidx.annotation.ColorInt
import androidx.annotation.LayoutRes

import razerdp.basepopup.QuickPopupBuilder
import razerdp.widget.QuickPopup

object LoadingDialog {

    private var quickPopup: QuickPopup? = null

    fun show(
        context: Context,
        @LayoutRes resId: Int = R.layout.dialog_load_auth,
        isBlurBackground: Boolean = false,
        @ColorInt backgroundColor: Int = Color.TRANSPARENT
    ) {
        val builder = QuickPopupBuilder.with(context)
            .contentView(resId)
        // The builder's own config is changed and passed back in, so blur and background colour
        // are set before show() creates the popup.
        quickPopup = builder
            .config(
                builder.config
                    .blurBackground(isBlurBackground)
                    .backgroundColor(backgroundColor)
            )
            .show()
    }

    fun dismiss() {
        quickPopup?.dismiss()
        // Clearing the reference makes a second dismiss do nothing.
        quickPopup = null
    }
}
