/*
 * Gives fragments a startup order. The subclass layout is inflated, then doBeforeInit and initView
 * run once the view exists. initData waits for the first onResume, and every later resume calls
 * onRefreshLoad instead. The root view uses this fragment as its touch listener, so taps do not
 * fall through to views behind it. StatusBar, stateBar and toast have the same shape as in the
 * activity base class.
 */
package com.module.lemlin.base

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ToastUtils

abstract class BaseAbstractFragment : Fragment(), View.OnTouchListener {
    private var rootView: View? = null

    data class StatusBar(
        var isLightMode: Boolean = true,
        @ColorRes var color: Int = android.R.color.transparent,
        @ColorRes var bottomColor: Int = android.R.color.white,
        var view: View? = null
    )
    open fun stateBar() = StatusBar()
    open fun doBeforeInit() {}

    open fun initView() {}
    open fun initData() {}
    abstract @LayoutRes fun getLayoutResId(): Int

    /**
     * This flag lives on the fragment instance rather than on its view, so it stays true when only
     * the view is recreated.
     */
    private var isLoaded = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return rootView ?: inflater.inflate(getLayoutResId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registering the listener is what makes onTouch below consume the root view's touches.
        view.setOnTouchListener(this)
        doBeforeInit()
        initView()
    }

    override fun onResume() {
        super.onResume()
        // On the first resume the flag is false, so initData runs and the flag is set. On the
        // second and later resumes only onRefreshLoad runs.
        if (!isLoaded) {
            initData()
            isLoaded = true
        } else {
            onRefreshLoad()
        }
    }

    private fun initStatusBar() {
        BarUtils.setStatusBarLightMode(requireActivity(), stateBar().isLightMode)
        BarUtils.setStatusBarColor(requireActivity(), ColorUtils.getColor(stateBar().color))
        stateBar().view?.let { BarUtils.addMarginTopEqualStatusBarHeight(it) }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BarUtils.setNavBarColor(requireActivity().window, ColorUtils.getColor(stateBar().bottomColor))
        }
    }

    /**
     * This hook does nothing by default. Override it to reload data when the fragment resumes
     * after its first load.
     */
    open fun onRefreshLoad() {}

    fun toast(message: String) {
        ToastUtils.showShort(message)
    }

    // Consume touches so they don't pass through to views underneath
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return true
    }
}
