/*
 * Runs the launch screen: it clears the saved token, stores a hashed device key, reads install
 * data that may carry a parent id, and then either shows the protocol dialogs or asks the view
 * model for splash ad settings. Each observer result ends in one of three ways: an ad load from
 * one of two providers, an error exit, or goToMainActivity. The two protocol popups are lazy and
 * refer to each other, so each one is built only when it is first shown, and they pass control
 * back and forth until the user agrees or leaves.
 */
package com.ixronia.hunt.main

import android.Manifest
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPStaticUtils
import com.fm.openinstall.OpenInstall
import com.fm.openinstall.listener.AppInstallAdapter
import com.fm.openinstall.model.AppData
import com.module.lemlin.base.BaseApplication
import com.module.lemlin.mode.ViewModeActivity
import com.module.lemlin.rxhttp.Status
import com.module.lemlin.rxhttp.getMsg
import com.tbruyelle.rxpermissions3.RxPermissions
import com.ixronia.hunt.R
import com.ixronia.hunt.app.AppConstance
import com.ixronia.hunt.entity.SchemeData
import com.ixronia.hunt.mine.MineConfigActivity
import com.ixronia.hunt.mode.SplashViewMode
import com.ixronia.hunt.popup.DialogProtocolPopup

class SplashActivity1 : ViewModeActivity<SplashViewMode>() {

    /**
     * The factory is given the application instance, while ViewModelProvider(this) scopes the
     * SplashViewMode to this activity.
     */
    override fun viewModel(): SplashViewMode =
        ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(
                BaseApplication.INSTANCE
            )
        ).get(SplashViewMode::class.java)

    override fun getLayoutResId(): Int = R.layout.activity_splash

    override fun initView() {
        // Any saved token is removed every time this screen opens, before the rest of the launch
        // flow runs.
        SPStaticUtils.remove("token")
        // The device key is the MD5 of ANDROID_ID joined with Build.FINGERPRINT. It stays the same
        // across launches on the same device and build. ANDROID_ID is read from Settings.Secure,
        // where it is kept (Settings.System only forwards it there on some devices).
        SPStaticUtils.put(
            AppConstance.KEY_NAME_UUID_IMEI, EncryptUtils.encryptMD5ToString(
                "${Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)}${Build.FINGERPRINT}"
            )
        )
        initOpenInstall()
    }

    private fun initOpenInstall() {
        OpenInstall.getInstall(object : AppInstallAdapter() {
            override fun onInstall(appData: AppData) {
                //可通过此接口获取本次安装携带的自定义数据
                LogUtils.e("=====getInstall : installData = $appData")
                //渠道编号
                val channel: String = appData.getChannel()
                //携带的自定义数据
                val data: String = appData.getData()
                //json数据解析
                val schemeData = try {
                    // A parsing exception becomes null, so bad install data ends the callback at
                    // the check below and nothing is stored.
                    GsonUtils.fromJson(data, SchemeData::class.java)
                } catch (e: Exception) {
                    null
                }
                if (schemeData == null) {
                    return
                }
                // Only type "1" has an effect, storing cart_id as the parent id. Every other type
                // is ignored.
                when (schemeData.type) {
                    "1" -> {
                        SPStaticUtils.put(AppConstance.KEY_NAME_PARENT_ID, schemeData.cart_id)
                    }
                }
            }
        })
    }

    override fun initData() {
        // The flag defaults to false, so a first launch, or a launch after refusing, shows the
        // content popup. Only a stored true requests the ad settings directly.
        if (!SPStaticUtils.getBoolean(AppConstance.KEY_NAME_PROTOCOL, false)) {
            protocolContentPopup.setContentText().showPopupWindow()
        } else {
            viewModel.videoNoReward(
                1
            )
        }
    }

    override fun initViewMode() {
        viewModel.run {
            isGoToMainActivityLiveData.observe(this@SplashActivity1) {
                // A false value is ignored, and only true leaves the splash screen.
                if (!it) {
                    return@observe
                }
                goToMainActivity()
            }
            // A null ad view, or one that arrives while the activity is finishing, sends the user
            // straight on. Otherwise the container is emptied first, so it holds only the newest
            // ad view.
            viewAdLiveData.observe(this@SplashActivity1) { adView ->
                if (adView != null && !isFinishing) {
                    findViewById<FrameLayout>(R.id.splash_container).apply {
                        visibility = View.VISIBLE
                        removeAllViews()
                        addView(adView)
                    }
                } else {
                    goToMainActivity()
                }
            }
            videoNoRewardLiveData.observe(this@SplashActivity1) {
                // After a failure the next check also returns, because the status is not SUCCESS.
                // Any other status that is not SUCCESS is ignored here.
                if (it.status == Status.FAILURE) {
                    goToMainActivity()
                }
                if (it.status != Status.SUCCESS) return@observe
                val cid = it.httpData?.data?.cid
                val spaceId = it.httpData?.data?.advertising_space
                // With no ad provider id, an unknown one, or no ad space id, there is no splash ad,
                // so the app goes straight to the main screen.
                if (cid == null) {
                    goToMainActivity()
                } else {
                    when (cid) {
                        // For example, cid 1 with spaceId "123" loads the first provider's ad,
                        // while cid 2 with an empty spaceId goes to the main screen. Provider 2
                        // also receives the splash container to draw into.
                        1 -> {/* csj */
                            if (spaceId.isNullOrEmpty()) {
                                goToMainActivity()
                            } else {
                                loadSplashAdCSJ(this@SplashActivity1, spaceId)
                            }
                        }
                        2 -> {/* ylh */
                            if (spaceId.isNullOrEmpty()) {
                                goToMainActivity()
                            } else {
                                loadSplashAdYLH(
                                    this@SplashActivity1,
                                    spaceId,
                                    findViewById<FrameLayout>(R.id.splash_container)
                                )
                            }
                        }
                        else -> goToMainActivity()
                    }
                }
            }
            // 协议文本
            otherConfigLiveData.observe(this@SplashActivity1) {
                // A failed config request shows its error and closes the splash screen without
                // opening the main screen.
                if (it.status == Status.FAILURE) {
                    toast("获取协议发送错误：${it.throwable?.getMsg()}")
                    finish()
                }
            }
        }
    }

    /* 协议弹窗 */
    private val protocolHintPopup: DialogProtocolPopup by lazy {
        // The callbacks, in order, reopen the full protocol, close the app, or do nothing with a
        // title and value.
        DialogProtocolPopup(
            this,
            {
                /* 重新查看协议 */
                protocolContentPopup.setContentText().showPopupWindow()
                protocolHintPopup.dismiss()
            },
            {
                /* 拒绝并取消 */
                protocolHintPopup.dismiss()
                finish()
            },
            { _, _ ->
            }
        )
    }

    private val protocolContentPopup: DialogProtocolPopup by lazy {
        DialogProtocolPopup(
            this,
            {
                /* 同意 */
                SPStaticUtils.put(AppConstance.KEY_NAME_PROTOCOL, true)
                protocolContentPopup.dismiss()
                // After the user agrees, the two permissions are requested together. A true result
                // loads the ad settings, and any denial skips the ad and opens the main screen.
                RxPermissions(this)
                    .request(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE
                    )
                    .subscribe {
                        if (it) {
                            viewModel.videoNoReward(
                                1
                            )
                        } else {
                            goToMainActivity()
                        }
                    }
            },
            {
                /* 拒绝 */
                SPStaticUtils.put(AppConstance.KEY_NAME_PROTOCOL, false)
                // Refusing stores false, so the next launch asks again. The hint popup opens
                // before this popup is dismissed.
                protocolHintPopup.setHintText().showPopupWindow()
                protocolContentPopup.dismiss()
            },
            { title, value /* title：协议名，value：协议内容 */ ->
                MineConfigActivity.open(this, title, value)
            })
    }

    /**
     * Finishing here keeps the splash screen off the back stack.
     */
    private fun goToMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

}
