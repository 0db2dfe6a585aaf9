/*
 * Shows a modal loading dialog with a spinning image above a caption, which cannot be closed by
 * touching outside it. showLoading shows the dialog first, so that onCreate has inflated the
 * layout, then fills the views and starts the shared endless rotation. dismiss stops that rotation
 * before closing.
 */
package com.ixronia.hunt.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView

import com.ixronia.hunt.R

class LoadingDialog2 : Dialog {

    constructor(context: Context) : super(context, R.style.CustomDialog)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_loading)
        setCanceledOnTouchOutside(false)
    }

    override fun dismiss() {
        stopRotate()
        super.dismiss()
    }

    /**
     * Turns once every 1500 ms about the image centre, repeating forever at a steady speed.
     */
    private val rotate = RotateAnimation(
        0f, 359f, Animation.RELATIVE_TO_SELF,
        0.5f, Animation.RELATIVE_TO_SELF, 0.5f
    ).apply {
        interpolator = LinearInterpolator()
        duration = 1500
        repeatCount = Animation.INFINITE
        fillAfter = false
    }

    private fun startRotate() {
        val imageView = findViewById<ImageView>(R.id.image_dialog_loading)
        imageView.animation = rotate
        imageView.startAnimation(rotate)
    }

    private fun stopRotate() {
        val imageView = findViewById<ImageView>(R.id.image_dialog_loading)
        // Only clears when an animation is attached; before the first show there is no view yet.
        if (imageView?.animation != null) {
            findViewById<ImageView>(R.id.image_dialog_loading).clearAnimation()
        }
    }

    fun showLoading(content: String? = null) {
        // This must come first, because the layout views do not exist before the first show.
        show()
        findViewById<ImageView>(R.id.image_dialog_loading).apply {
            setImageResource(R.mipmap.ic_dialog_loading)
        }
        findViewById<TextView>(R.id.text_dialog_loading).apply {
            // A null caption falls back to the built-in default text.
            text = content ?: "加载中..."
        }
        startRotate()
    }

}
