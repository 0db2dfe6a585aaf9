/*
 * Shows the user's card gift records as an animated list. initData asks CardViewMode for the log,
 * and initViewMode observes cardGiveLiveData, replacing the adapter's contents on success or
 * showing a toast on failure. recordsAdapter turns each CardGive into a row with its name, time,
 * status message and round avatar.
 */
package com.ixronia.hunt.mine

import android.app.Activity
import android.content.Intent
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.module.lemlin.base.BaseAbstractActivity
import com.module.lemlin.base.BaseApplication
import com.module.lemlin.base.loadCircleImage
import com.module.lemlin.custom.SpacingItemDecoration
import com.module.lemlin.mode.ViewModeActivity
import com.module.lemlin.rxhttp.Status
import com.module.lemlin.rxhttp.getMsg
import com.ixronia.hunt.R
import com.ixronia.hunt.entity.CardGive
import com.ixronia.hunt.mode.CardViewMode

class MineGiveActivity : ViewModeActivity<CardViewMode>() {

    companion object {
        fun open(activity: Activity) {
            val intent = Intent(activity, MineGiveActivity::class.java)
            activity.startActivity(intent)
        }
    }

    override fun viewModel() = ViewModelProvider(this, AndroidViewModelFactory(BaseApplication.INSTANCE)).get(CardViewMode::class.java)

    /**
     * The status bar styling is tied to the flMineGiveBar view from this layout.
     */
    override fun stateBar() = BaseAbstractActivity.StatusBar(false, color = R.color.FF_020027, view = findViewById<FrameLayout>(R.id.flMineGiveBar))

    override fun getLayoutResId(): Int = R.layout.activity_mine_give

    override fun initView() {

        findViewById<ImageView>(R.id.ivMineGiveBack).setOnClickListener { finish() }

        // Both gaps are 15dp, converted to pixels for the current screen density.
        findViewById<RecyclerView>(R.id.rvMainGiveRecordBody).addItemDecoration(SpacingItemDecoration(hGap = ConvertUtils.dp2px(15f), vGap = ConvertUtils.dp2px(15f)))
        recordsAdapter.apply {
            animationEnable = true
            // Rows fade in every time they are bound, not only the first time they appear.
            isAnimationFirstOnly = false
            setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn)
        }
        findViewById<RecyclerView>(R.id.rvMainGiveRecordBody).adapter = recordsAdapter

    }

    /**
     * 数据初始化
     */
    override fun initData() {
        // One request loads the whole log; nothing here pages or refreshes it later.
        viewModel.cardGiveCartLog()

    }

    override fun initViewMode() {
        viewModel.apply {

            cardGiveLiveData.observe(this@MineGiveActivity, Observer {
                when (it.status) {
                    Status.SUCCESS -> {
                        // setNewInstance swaps in a mutable copy of the response as the entire
                        // list, discarding any earlier rows.
                        it.httpData?.data?.let { response ->
                            recordsAdapter.setNewInstance(response.toMutableList())
                        }
                    }
                    Status.FAILURE -> {
                        toast(it.throwable?.getMsg() ?: "未知错误")
                    }
                }
            })
        }

    }




    /**
     * As a property initializer, this runs during construction, so the adapter exists before
     * initView attaches it, even though it is declared last.
     */
    private val recordsAdapter =
        object : BaseQuickAdapter<CardGive, BaseViewHolder>(R.layout.item_mine_give) {

            override fun convert(holder: BaseViewHolder, item: CardGive) {

                // Relative avatar paths get the server host prepended
                val isHttp = item.avatar.orEmpty().take(5).contains("http") || item.avatar.orEmpty().take(5).contains("https")

                // createtime is in seconds, so it is multiplied by 1000 because millis2String
                // expects milliseconds; for example, 1500 becomes 1,500,000 ms.
                holder.setText(R.id.tvGiveGoodsTitle, item.cart_name)
                    .setText(R.id.tvGiveGoodsTime, TimeUtils.millis2String(item.createtime * 1000))
                    .setText(R.id.tvGiveGoodsStatus, item.msg)
                    .getView<ImageView>(R.id.ivGiveGoodsImage)
                    .loadCircleImage("${if (isHttp) "" else "http://images.example"}${item.avatar}")
            }

        }
}
