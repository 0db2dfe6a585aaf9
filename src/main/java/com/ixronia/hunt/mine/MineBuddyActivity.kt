/*
 * Shows the user's friend list in a pull-to-refresh list and lets them share an image through WX
 * or QQ. Friend data goes from OtherViewMode.otherGetFriendsList through buddyListLiveData into
 * buddyAdapter. The start button opens sharePopup, which stores the choice in shareType and then
 * requests a share image URL. That URL arrives on otherUrlLiveData, the image is downloaded to the
 * cache, and the stored shareType picks the share helper. shareType is the only state the popup
 * callback and the download callback share.
 */
package com.ixronia.hunt.mine

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.module.lemlin.base.BaseAbstractActivity
import com.module.lemlin.base.BaseApplication
import com.module.lemlin.base.loadCircleImage
import com.module.lemlin.custom.SpacingItemDecoration
import com.module.lemlin.mode.ViewModeActivity
import com.module.lemlin.rxhttp.Status
import com.module.lemlin.rxhttp.getMsg
import com.module.lemlin.util.qqShareImage
import com.module.lemlin.util.wxShareImage
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.ixronia.hunt.R
import com.ixronia.hunt.entity.Buddy
import com.ixronia.hunt.getDiskCacheDirectoryImage
import com.ixronia.hunt.mode.OtherViewMode
import com.ixronia.hunt.popup.DialogSharePopup
import io.reactivex.rxjava3.functions.Consumer
import rxhttp.RxHttp

class MineBuddyActivity : ViewModeActivity<OtherViewMode>() {
    /**
     * Binds each Buddy to one row, showing the nickname as text and the avatar as a circular
     * image.
     */
    private val buddyAdapter: BaseQuickAdapter<Buddy, BaseViewHolder> =
        object :
            BaseQuickAdapter<Buddy, BaseViewHolder>(R.layout.item_mine_buddy) {
            override fun convert(
                holder: BaseViewHolder,
                item: Buddy
            ) {
                holder.setText(R.id.tvBuddyNickname, item.nickname)
                // Relative avatar paths are prefixed with the media host
                holder.getView<ImageView>(R.id.ivBuddyImage).loadCircleImage(
                    if (item.avatar.orEmpty().take(
                            5
                        ).contains("http", false) or item.avatar.orEmpty().take(
                            5
                        ).contains("https", false)
                    ) {
                        ""
                    } else {
                        "http://media.example"
                    }.plus(item.avatar)
                )
            }
        }
    /**
     * Created on the first tap of the start button. The callback stores WX as 1 and QQ as 2,
     * leaves shareType unchanged for any other id, and then asks the view model for the share
     * image URL.
     */
    private val sharePopup: DialogSharePopup by lazy {
        DialogSharePopup(this) {
            when (it.id) {
                R.id.tvDialogShareWX -> {
                    shareType = 1
                }
                R.id.tvDialogShareQQ -> {
                    shareType = 2
                }
            }
            viewModel.otherShareImage(2)
        }
    }

    /**
     * Read by the download callback: 1 shares through WX and 2 through QQ. Any other value shares
     * nothing, and the default is WX.
     */
    private var shareType: Int = 1

    /**
     * Scoped to this activity through the application-level factory, so the instance survives
     * configuration changes and keeps the subscriptions held in dispose.
     */
    override fun viewModel(): OtherViewMode {
        return ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)
        ).get(
            OtherViewMode::class.java
        )
    }

    override fun stateBar(): BaseAbstractActivity.StatusBar {
        return BaseAbstractActivity.StatusBar(
            false, bottomColor = R.color.FF_020027, view = findViewById<FrameLayout>(R.id.flMineBuddyBar)
        )
    }

    override fun initView() {
        findViewById<ImageView>(R.id.ivMineBuddyBack).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tvMineBuddyStart).setOnClickListener {
            sharePopup.showPopupWindow()
        }
        findViewById<RecyclerView>(R.id.rvMineBuddyRecordBody).apply {
            addItemDecoration(
                SpacingItemDecoration(
                    1, ConvertUtils.dp2px(15f), ConvertUtils.dp2px(15f)
                )
            )
            // This loading layout shows while the list is empty, until the first result swaps in
            // an error or no-data view.
            buddyAdapter.apply {
                setEmptyView(R.layout.dialog_load_style_2)
            }
            adapter = buddyAdapter
        }
        findViewById<MaterialHeader>(R.id.mSmartRefreshHeader).setColorSchemeResources(
            R.color.colorMain
        )
        findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).apply {
            // The whole list comes in one call, so only pull-to-refresh is on, and it repeats the
            // first request.
            setEnableLoadMore(false)
            setOnRefreshListener {
                viewModel.otherGetFriendsList()
            }
        }
    }

    override fun initData() {
        viewModel.otherGetFriendsList()
    }

    override fun initViewMode() {
        // Each when handles a single status, so any other status is ignored. On failure the
        // spinner stops and the message becomes the empty view. Rows already loaded stay visible,
        // because the adapter shows its empty view only when it has no data.
        viewModel.buddyListLiveData.observe(this, Observer {
            when (it.status) {
                Status.FAILURE -> {
                    val msg = it.throwable?.getMsg() ?: "未知錯誤"
                    toast(msg)
                    findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).finishRefresh()
                    buddyAdapter.setEmptyView(createErrorView(msg))
                }
            }
            when (it.status) {
                Status.SUCCESS -> {
                    findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).finishRefresh()
                    val buddyList = it.httpData?.data
                    // A null or empty list clears the adapter and shows the no-data message. For
                    // example, data = [] ends with zero rows and that message.
                    if (buddyList != null && buddyList.isNotEmpty()) {
                        buddyAdapter.setNewInstance(buddyList.toMutableList())
                    } else {
                        buddyAdapter.setNewInstance(null)
                        buddyAdapter.setEmptyView(createErrorView("暂无数据~"))
                    }
                }
            }
        })

        // The image is downloaded only for a non-empty URL, and a null payload does nothing.
        viewModel.otherUrlLiveData.observe(this, Observer {
            when (it.status) {
                Status.FAILURE -> {
                    toast(it.throwable?.getMsg() ?: "未知错误")
                }
            }
            when (it.status) {
                Status.SUCCESS -> {
                    it.httpData?.data?.let { otherUrl ->
                            if (otherUrl.url.isNullOrEmpty()) {
                            toast("分享图片地址为空")
                        } else {
                            // The same media-host prefix rule as for avatars applies here. The
                            // image always goes to share.png in the image cache directory, so each
                            // share overwrites the previous file. Held by the view model, so
                            // leaving the page cancels the download.
                            viewModel.dispose.add(RxHttp.get(
                                if (otherUrl.url.take(
                                        5
                                    ).contains("http", false) or otherUrl.url.take(
                                        5
                                    ).contains("https", false)
                                ) {
                                    ""
                                } else {
                                    "http://media.example"
                                }.plus(otherUrl.url)
                            )
                                .asDownload(
                                    getDiskCacheDirectoryImage(this@MineBuddyActivity).path.plus(
                                        "/share.png"
                                    )
                                )
                                .subscribe(
                                    Consumer {
                                        // The share helpers run on the UI thread. They read
                                        // shareType when the download finishes, so a choice made
                                        // during the download is the one that applies.
                                        runOnUiThread {
                                            if (shareType == 1) {
                                                wxShareImage(it)
                                            }
                                            if (shareType == 2) {
                                                qqShareImage(this@MineBuddyActivity, it)
                                            }
                                        }
                                    },
                                    Consumer {
                                        toast(it.getMsg())
                                    }
                                ))
                        }
                    }
                }
            }
        })
    }

    /**
     * Inflated without a parent view. With a null message, the layout keeps its own default text.
     */
    private fun createErrorView(message: String? = null): View {
        return layoutInflater.inflate(R.layout.view_empty_error, null).apply {
            if (message != null) {
                findViewById<TextView>(R.id.tvEmptyMessage).text = message
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_mine_buddy
    }

    companion object {
        /**
         * Starts the screen with no extras, since everything loads through the view model.
         */
        fun open(activity: Activity) {
            activity.startActivity(Intent(activity, MineBuddyActivity::class.java))
        }
    }
}
