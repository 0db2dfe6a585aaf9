/*
 * Shows the user's profile (avatar, nickname, identification code and WeChat binding state) and
 * lets the user edit the nickname or bind WeChat. Profile data comes through the view model's
 * userInfoLiveData. fillData draws it and also stores it in THApplication.userInfo, which initView
 * and the nickname editor read. A WeChat auth result arrives over EventBus and, on success, goes
 * to userThird. The successful baseLiveData response that follows starts a fresh userInfo load.
 * EventBus registration in initView is paired with unregistration in onDestroy.
 */
package com.ixronia.hunt.mine

import android.app.Activity
import android.content.Intent
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.ColorUtils
import com.module.lemlin.base.BaseApplication
import com.module.lemlin.base.loadCircleImage
import com.module.lemlin.mode.ViewModeActivity
import com.module.lemlin.rxhttp.Status
import com.module.lemlin.rxhttp.getMsg
import com.module.lemlin.util.wxAuthorize
import com.ixronia.hunt.R
import com.ixronia.hunt.app.THApplication
import com.ixronia.hunt.entity.AuthResult
import com.ixronia.hunt.entity.MainBean
import com.ixronia.hunt.entity.UserInfo
import com.ixronia.hunt.mode.UserViewMode
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MineInfoActivity : ViewModeActivity<UserViewMode>() {

    override fun getLayoutResId(): Int {
        return R.layout.activity_mine_info
    }

    override fun viewModel(): UserViewMode {
        return ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)
        ).get(UserViewMode::class.java)
    }

    override fun stateBar(): StatusBar {
        return StatusBar(false, color = R.color.FF_020027, view = findViewById<FrameLayout>(R.id.flMineInfoBar))
    }

    override fun initView() {
        // Stays registered until onDestroy, so onEventMainThread receives auth results only while
        // this screen exists.
        EventBus.getDefault().register(this)
        findViewById<ImageView>(R.id.ivMineInfoBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tvMineInfoBindWX).setOnClickListener { wxAuthorize() }
        val userInfo = THApplication.userInfo
        // Draws the cached profile at once, so the screen is not blank while the request started
        // in onResume runs.
        userInfo?.let { info -> fillData(info) }
        findViewById<TextView>(R.id.tvMineInfoNickname).setOnClickListener {
            // The profile as last loaded, not as it was when the screen was built.
            MineInfoUpdateActivity.open(this, THApplication.userInfo?.nickname)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from the nickname editor reloads and redraws the
        // profile.
        viewModel.userInfo()
    }

    override fun initViewMode() {
        viewModel.userInfoLiveData.observe(this, { response ->
            if (response.status == Status.FAILURE) toast(response.throwable?.getMsg() ?: "未知错误")
            // Loading and failure states both stop here, and only success redraws the screen.
            if (response.status != Status.SUCCESS) return@observe
            response.httpData?.data?.let { userInfo -> fillData(userInfo) }
        })
        viewModel.baseLiveData.observe(this, { response ->
            if (response.status == Status.FAILURE) toast(response.throwable?.getMsg() ?: "未知错误")
            if (response.status != Status.SUCCESS) return@observe
            // Any successful base call, such as the binding sent through userThird, reloads the
            // profile so the binding label updates.
            viewModel.userInfo()
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun fillData(userInfo: UserInfo) {
        // Updating the shared cache keeps the nickname editor on the newest profile.
        THApplication.userInfo = userInfo
        val avatar = userInfo.avatar
        // 非完整地址时补上图片域名
        val isHttp = avatar.take(5).contains("http") || avatar.take(5).contains("https")
        findViewById<ImageView>(R.id.ivMineInfoHeads).loadCircleImage(
            (if (isHttp) "" else "http://cdn.example") + avatar,
            5,
            ColorUtils.getColor(R.color.colorMain)
        )
        findViewById<TextView>(R.id.tvMineInfoName).text = userInfo.nickname
        findViewById<TextView>(R.id.tvMineInfoID).text = userInfo.identification_code
        findViewById<TextView>(R.id.tvMineInfoBindWXText).text =
            if (userInfo.openid == null) "未绑定" else "已绑定"
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MainBean<*, *>) {
        when (event.type) {
            is AuthResult -> {
                // Events whose type is not an AuthResult fall through the when untouched, and a
                // success with null data sends nothing.
                if (event.type == AuthResult.SUCCESS) {
                    event.data?.let { data -> viewModel.userThird(data.toString()) }
                } else {
                    toast(event.type.desc)
                }
            }
        }
    }

    companion object {
        fun open(activity: Activity) {
            val intent = Intent(activity, MineInfoActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
