// Stand-in: GDT (YLH) ad SDK, not rebuilt. No network; ads are plain "Ad" placeholders and every
// callback comes on the main thread.
package com.qq.e.comm.util

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

class AdError(val errorCode: Int, val errorMsg: String)

// Shared with the Pangle stand-in (com.bytedance.sdk.openadsdk).
internal val adMainHandler = Handler(Looper.getMainLooper())

internal fun adPlaceholder(context: Context, height: Int) = TextView(context).apply {
    text = "Ad"
    gravity = Gravity.CENTER
    setTextColor(Color.WHITE)
    setBackgroundColor(Color.DKGRAY)
    setPadding(0, 48, 0, 48)
    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
}
