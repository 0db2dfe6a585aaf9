/*
 * Gives activities a fixed startup order. The subclass layout is set first, then the status and
 * navigation bars are styled, and then doBeforeInit, initView and initData run in that order.
 * Subclasses choose the bar look by overriding stateBar and build the screen in the hooks. A
 * visible soft keyboard is also hidden when the activity stops.
 */
package com.module.lemlin.base

import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils

abstract class BaseAbstractActivity : AppCompatActivity() {

    data class StatusBar(
        var isLightMode: Boolean = true,
        @ColorRes var color: Int = android.R.color.transparent,
        @ColorRes var bottomColor: Int = android.R.color.white,
        var view: View? = null
    )

    /**
     * The defaults are light mode, a transparent status bar, a white navigation bar and no view to
     * push down.
     */
    open fun stateBar() = StatusBar()
    open fun doBeforeInit() {}
    open fun initView() {}
    open fun initData() {}
    abstract @LayoutRes fun getLayoutResId(): Int
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
            setContentView(getLayoutResId())
            // init runs after setContentView, so initView and later hooks can already find views
            // in the layout.
            init()
    }

    override fun onStop() {
        super.onStop()
        // This fires whenever the activity stops, for example when another activity covers it.
        if (KeyboardUtils.isSoftInputVisible(this)) {
            KeyboardUtils.hideSoftInput(this)
        }
    }

    private fun init() {
        initStatusBar()
        doBeforeInit()
        initView()
        initData()
    }

    /**
     * stateBar() is called once per setting, so an override that builds a new StatusBar on each
     * call must return the same values each time. A given view gets a top margin equal to the
     * status bar height so it sits below the bar.
     */
    private fun initStatusBar() {
        BarUtils.setStatusBarLightMode(this, stateBar().isLightMode)
        BarUtils.setStatusBarColor(this, ColorUtils.getColor(stateBar().color))
        stateBar().view?.let { BarUtils.addMarginTopEqualStatusBarHeight(it) }
        // The navigation bar colour is applied only on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BarUtils.setNavBarColor(this.window, ColorUtils.getColor(stateBar().bottomColor))
        }
    }

    fun toast(message: String) {
        ToastUtils.showShort(message)
    }
}
