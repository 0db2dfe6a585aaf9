/*
 * Shows an About screen with the app name and version, a back button, and links that open the user
 * agreement and privacy policy pages.
 */
package com.ixronia.hunt.mine

import android.app.Activity
import android.content.Intent
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.AppUtils
import com.module.lemlin.base.BaseAbstractActivity
import com.ixronia.hunt.R

class MineAboutActivity : BaseAbstractActivity() {

    companion object {
        /**
         * 打开关于页
         * @param activity  上下文
         */
        fun open(activity: Activity) {
            // Started from the caller's activity without extras, since the screen reads everything
            // it needs from AppUtils.
            val intent = Intent(activity, MineAboutActivity::class.java)
            activity.startActivity(intent)
        }
    }


    /**
     * The status bar style uses a dark bottom color and is attached to the screen's top bar
     * container.
     */
    override fun stateBar(): StatusBar {
        //状态栏样式设置
        return StatusBar(
            false,
            bottomColor = R.color.FF_020027,
            view = findViewById<FrameLayout>(R.id.flMineAboutBar)
        )
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_mine_about
    }

    override fun initView() {

        // The app name and version are joined with a "V", so an app called "App" at version
        // "1.2.0" shows "AppV1.2.0".
        findViewById<TextView>(R.id.tvAboutAppName).text = "${AppUtils.getAppName()}V${AppUtils.getAppVersionName()}"

        findViewById<ImageView>(R.id.ivMineAboutBack).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tvAboutUserAgree).setOnClickListener {
            // Both links reuse MineConfigActivity and differ only in the title and the config key
            // passed to it.
            MineConfigActivity.open(this, "用户协议", "user_agreement")
        }
        findViewById<TextView>(R.id.tvAboutUserPrivacy).setOnClickListener {
            MineConfigActivity.open(this, "隐私政策", "privacy_policy")
        }
    }

}
