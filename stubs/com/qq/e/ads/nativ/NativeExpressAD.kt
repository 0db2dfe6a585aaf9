// Stand-in: GDT (YLH) native express ad, not rebuilt. Loads placeholder views that render at once.
package com.qq.e.ads.nativ

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import com.qq.e.comm.util.AdError
import com.qq.e.comm.util.adMainHandler
import com.qq.e.comm.util.adPlaceholder

/**
 * Width and height are dropped here; each view takes the placeholder's size.
 */
class ADSize(width: Int, height: Int) {
    companion object {
        const val FULL_WIDTH = -1
        const val AUTO_HEIGHT = -2
    }
}

class NativeExpressAD(
    private val context: Context,
    size: ADSize,
    codeId: String?,
    private val listener: NativeExpressADListener
) {
    interface NativeExpressADListener {
        fun onNoAD(error: AdError?)
        fun onADLoaded(adList: MutableList<NativeExpressADView>?)
        fun onRenderFail(view: NativeExpressADView?)
        fun onRenderSuccess(view: NativeExpressADView?)
        fun onADExposure(view: NativeExpressADView?)
        fun onADClicked(view: NativeExpressADView?)
        fun onADClosed(view: NativeExpressADView?)
        fun onADLeftApplication(view: NativeExpressADView?)
        fun onADOpenOverlay(view: NativeExpressADView?)
        fun onADCloseOverlay(view: NativeExpressADView?)
    }

    fun loadAD(count: Int) {
        adMainHandler.post {
            listener.onADLoaded(MutableList(maxOf(count, 1)) { NativeExpressADView(context, listener) })
        }
    }
}

class NativeExpressADView internal constructor(
    context: Context,
    private val listener: NativeExpressAD.NativeExpressADListener
) : FrameLayout(context) {
    init {
        addView(adPlaceholder(context, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    /**
     * Render always succeeds and reports exposure at once, even if the view is never attached.
     */
    fun render() {
        adMainHandler.post {
            listener.onRenderSuccess(this)
            listener.onADExposure(this)
        }
    }

    fun destroy() {
        removeAllViews()
    }
}
