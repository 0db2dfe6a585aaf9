/*
 * Lists the user's merge records, each with goods title, creation time, status text and a rounded
 * image. The list is requested in initData through indexGetOrderLog. The mergeLiveData observer
 * replaces the adapter's whole contents with each successful result. A failure only raises a toast
 * and leaves the current rows in place.
 */
package com.ixronia.hunt.mine

import android.app.Activity
import android.content.Intent
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.module.lemlin.base.BaseApplication
import com.module.lemlin.base.loadRoundImage
import com.module.lemlin.custom.SpacingItemDecoration
import com.module.lemlin.mode.ViewModeActivity
import com.module.lemlin.rxhttp.Status
import com.module.lemlin.rxhttp.getMsg
import com.ixronia.hunt.R
import com.ixronia.hunt.entity.Merge
import com.ixronia.hunt.mode.GoodsViewMode

class MineMergeActivity : ViewModeActivity<GoodsViewMode>() {

    /**
     * Binds one Merge per row, applying the same domain-prefix rule as the profile avatar and
     * rounding the image with a radius of 5.
     */
    private val recordsAdapter = object : BaseQuickAdapter<Merge, BaseViewHolder>(R.layout.item_mine_merge) {
        override fun convert(holder: BaseViewHolder, item: Merge) {
            val goodsImage = item.goods_image
            // 非完整地址时补上图片域名
            val isHttp = goodsImage.take(5).contains("http") || goodsImage.take(5).contains("https")
            holder.setText(R.id.tvMergeGoodsTitle, item.goods_title).setText(R.id.tvMergeGoodsTime, item.createtime_text)
                .setText(R.id.tvMergeGoodsStatus, item.status_text)
                .getView<ImageView>(R.id.ivMergeGoodsImage)
                .loadRoundImage((if (isHttp) "" else "http://cdn.example") + goodsImage, 5)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_mine_merge
    }

    override fun viewModel(): GoodsViewMode {
        return ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)
        ).get(GoodsViewMode::class.java)
    }

    override fun stateBar(): StatusBar {
        return StatusBar(false, color = R.color.FF_020027, view = findViewById<FrameLayout>(R.id.flMineMergeBar))
    }

    override fun initView() {
        findViewById<ImageView>(R.id.ivMineMergeBack).setOnClickListener { finish() }
        val recyclerView = findViewById<RecyclerView>(R.id.rvMainMergeRecordBody)
        // Adds 15dp of space above the first item and below each item of the list.
        recyclerView.addItemDecoration(SpacingItemDecoration(vGap = ConvertUtils.dp2px(15f)))
        recordsAdapter.animationEnable = true
        // With first-only turned off, the alpha fade replays each time a row is bound again while
        // scrolling, not only on its first showing.
        recordsAdapter.isAnimationFirstOnly = false
        recordsAdapter.setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn)
        recyclerView.adapter = recordsAdapter
    }

    override fun initData() {
        // This is the only place in this class that requests the list, and there is no resume
        // reload, so returning to the screen does not refresh it.
        viewModel.indexGetOrderLog()
    }

    override fun initViewMode() {
        viewModel.mergeLiveData.observe(this, { response ->
            if (response.status == Status.FAILURE) toast(response.throwable?.getMsg() ?: "未知错误")
            if (response.status != Status.SUCCESS) return@observe
            // setNewInstance swaps in a mutable copy as the entire list, and a null data field
            // leaves the old rows shown.
            response.httpData?.data?.let { merges -> recordsAdapter.setNewInstance(merges.toMutableList()) }
        })
    }

    companion object {
        fun open(activity: Activity) {
            val intent = Intent(activity, MineMergeActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
