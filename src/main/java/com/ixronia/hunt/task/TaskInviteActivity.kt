/*
 * Shows the invite screen, where the start button opens a share popup for sending an invite image
 * to WeChat or QQ. A popup click records the chosen target in shareType and asks the view model
 * for the share image URL. The otherUrlLiveData observer takes that URL, downloads the image into
 * the disk image cache, and then calls the share helper that matches shareType on the UI thread.
 * shareType is written before the request and read only after the download ends, so a later popup
 * click before then changes where the earlier image goes.
 */
package com.ixronia.hunt.task

import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.module.lemlin.base.BaseApplication
import com.module.lemlin.mode.ViewModeActivity
import com.module.lemlin.rxhttp.Status
import com.module.lemlin.rxhttp.getMsg
import com.module.lemlin.util.qqShareImage
import com.module.lemlin.util.wxShareImage
import com.ixronia.hunt.R
import com.ixronia.hunt.getDiskCacheDirectoryImage
import com.ixronia.hunt.mine.MineBuddyActivity
import com.ixronia.hunt.mode.OtherViewMode
import com.ixronia.hunt.popup.DialogSharePopup
import rxhttp.RxHttp

class TaskInviteActivity : ViewModeActivity<OtherViewMode>() {
    companion object {
        fun open(activity: Activity) {
            activity.startActivity(Intent(activity, TaskInviteActivity::class.java))
        }
    }

    /**
     * Builds the view model through ViewModelProvider with the application-wide factory, so the
     * owner is this activity and the same instance is kept across configuration changes.
     */
    override fun viewModel(): OtherViewMode {
        return ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)
        )[OtherViewMode::class.java]
    }

    override fun stateBar(): StatusBar {
        return StatusBar(
            isLightMode = false,
            color = R.color.FF_390060,
            view = findViewById(R.id.flTaskInviteBar)
        )
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_task_invite
    }

    override fun initView() {
        findViewById<ImageView>(R.id.ivTaskInviteBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tvTaskInviteStart).setOnClickListener {
            // The popup is lazily built on this first tap and reused afterwards.
            sharePopup.showPopupWindow()
        }
        findViewById<TextView>(R.id.tvTaskInviteBuddy).setOnClickListener {
            MineBuddyActivity.open(this)
        }
    }

    private var shareType = 1//1为微信,2为qq
    private val sharePopup: DialogSharePopup by lazy {
        // The request below is sent for any click the popup reports; a click that is neither item
        // keeps the previous shareType.
        DialogSharePopup(this) {
            when (it.id) {
                R.id.tvDialogShareWX -> shareType = 1
                R.id.tvDialogShareQQ -> shareType = 2
            }
            viewModel.otherShareImage(2)
        }
    }

    override fun initViewMode() {
        viewModel.otherUrlLiveData.observe(this, {
            // A failure shows the error message, or "未知错误" when none is available, and then stops
            // at the status check below like any other non-success state.
            if (it.status == Status.FAILURE) {
                toast(it.throwable?.getMsg() ?: "未知错误")
            }
            if (it.status != Status.SUCCESS) return@observe
            it.httpData?.data?.apply {
                if (url.isNullOrEmpty()) {
                    toast("分享图片地址为空")
                    return@observe
                }
                val isHttp =
                    url.take(5).contains("http") || url.take(5).contains("https")
                // Every share downloads to the same share.png, replacing the previous image. The
                // view model holds the download, so leaving the screen cancels it.
                viewModel.dispose.add(RxHttp.get((if (isHttp) "" else "http://share.example") + url)
                    .asDownload("${getDiskCacheDirectoryImage(this@TaskInviteActivity).path}/share.png")
                    .subscribe({ path ->
                        runOnUiThread {
                            // Any shareType value other than 1 or 2 downloads the image but shares
                            // nothing.
                            if (shareType == 1) wxShareImage(path)
                            if (shareType == 2) qqShareImage(this@TaskInviteActivity, path)
                        }
                    }, { throwable ->
                        toast(throwable.getMsg())
                    }))
            }
        })
    }
}
