/*
 * Shows a three-column grid of six face-down cards, lets the user pick one and spend a flip on it,
 * then shows the returned cards and the chosen card's result in a popup. Click listeners set in
 * initView call the view model. LiveData observers registered in initViewMode take the results
 * back into the grid, the remaining-flip label and the popup. The adapter's selectedPosition and
 * the isSelectable flag are shared state: a successful flip locks selection, and the again button
 * unlocks it and resets the grid. A separate reward-video chain runs from videoType through an ad
 * load, rewardVerifyAdLiveData and videoEnd into the same popup.
 */
package com.ixronia.hunt.task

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
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.module.lemlin.base.BaseAbstractActivity
import com.module.lemlin.base.BaseApplication
import com.module.lemlin.base.loadCenterImage
import com.module.lemlin.custom.SpacingItemDecoration
import com.module.lemlin.mode.ViewModeActivity
import com.module.lemlin.rxhttp.Status
import com.module.lemlin.rxhttp.getMsg
import com.ixronia.hunt.R
import com.ixronia.hunt.entity.LuckyFlop
import com.ixronia.hunt.mine.MineConfigActivity
import com.ixronia.hunt.mode.LuckyViewMode
import com.ixronia.hunt.popup.DialogFlopPopup

class TaskFlopActivity : ViewModeActivity<LuckyViewMode>() {

    /**
     * Built lazily on first use, so one popup instance is reused for every result, both after a
     * flip and after a video ends; its callback is empty.
     */
    private val flopPopup by lazy { DialogFlopPopup(this, { }) }

    companion object {
        fun open(activity: Activity) {
            activity.startActivity(Intent(activity, TaskFlopActivity::class.java))
        }
    }

    /**
     * A card whose id is 0 counts as face-down: convert hides its positive side and its icon.
     */
    private val flopAdapter = object : BaseQuickAdapter<LuckyFlop, BaseViewHolder>(R.layout.item_task_flop) {

        // -1 means no card is selected, and the flip button checks for that value. A new value
        // rebinds every row so only the matching cell is highlighted; assigning the same value
        // does nothing.
        var selectedPosition: Int = -1
            set(value) {
                if (field != value) {
                    field = value
                    notifyDataSetChanged()
                }
            }

        override fun convert(holder: BaseViewHolder, item: LuckyFlop) {
            holder.setText(R.id.tvTaskFlopName, item.title)
                .setGone(R.id.llTaskFlopPositive, item.id == 0)
                .setGone(R.id.ivTaskFlopIcon, item.id == 0)

            // 是否是 http
            item.image?.let {
                // take(5) reads at most the first five characters, so a short image string is
                // checked whole; "https" contains "http", so the second check adds nothing.
                val isHttp = it.take(5).run {
                    this.contains("http") || this.contains("https")
                }
                // 图标
                holder.getView<ImageView>(R.id.ivTaskFlopIcon).loadCenterImage((if (isHttp) "" else "http://cdn.example") + it)
            }

            val ivTaskFlopObverse = holder.getView<ImageView>(R.id.ivTaskFlopObverse)
            ivTaskFlopObverse.setImageResource(item.src)

            holder.itemView.let {
                // Screen width minus 48dp, split across three columns, plus 50dp. For example, a
                // 1080px screen at density 3 gives (1080 - 144) / 3 + 150 = 462px.
                it.layoutParams.height = (ScreenUtils.getAppScreenWidth() - ConvertUtils.dp2px(48f)) / 3 + ConvertUtils.dp2px(50f)
                // Compared with layoutPosition, so the highlight follows each cell's current
                // position in the adapter.
                it.isSelected = holder.layoutPosition == selectedPosition
            }
        }

    }

    /**
     * Set to false after a successful flip and back to true by the again button; while false,
     * tapping a card leaves the selection unchanged.
     */
    private var isSelectable = true

    override fun viewModel(): LuckyViewMode {
        return ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)).get(LuckyViewMode::class.java)
    }

    override fun stateBar(): BaseAbstractActivity.StatusBar {
        return BaseAbstractActivity.StatusBar(false, color = R.color.FF_020027, view = findViewById<FrameLayout>(R.id.flTaskFlopBar))
    }

    override fun initView() {
        findViewById<RecyclerView>(R.id.rvTaskFlopBody).apply {
            // The span count of 3 here matches the division by 3 in the cell height calculation.
            addItemDecoration(SpacingItemDecoration(3, ConvertUtils.dp2px(12f), ConvertUtils.dp2px(12f)))
            flopAdapter.setNewInstance(getLuckyFlopList())

            adapter = flopAdapter.apply {
                setOnItemClickListener { _, _, position ->
                    if (isSelectable) {
                        selectedPosition = position
                    }
                }
            }
        }
        findViewById<TextView>(R.id.tvTaskFlopGetNum).setOnClickListener {
            // The response arrives in videoTypeLiveData, and that observer decides which
            // reward-video loader runs.
            viewModel.videoType(mutableMapOf("advertisement_type" to 5, "luck_draw_type" to 4))
        }
        findViewById<TextView>(R.id.tvTaskFlopAway).setOnClickListener {
            // The selected adapter position itself is passed to luckyFlop as the card id.
            val id = flopAdapter.selectedPosition
            if (id == -1) {
                toast("请选择卡片")
            } else {
                // Uses the last cached count; if no count response has arrived yet, it falls back
                // to 0 and the flip is refused.
                val num = viewModel.luckyNumLiveData.value?.httpData?.data?.num ?: 0
                if (num == 0) {
                    toast("翻牌次数不够！")
                } else {
                    viewModel.luckyFlop(id)
                }
            }
        }
        // Restores the pre-flip state. Clearing the selection first rebinds the old list, and
        // setNewInstance then replaces it with fresh placeholders.
        findViewById<TextView>(R.id.tvTaskFlopAgain).setOnClickListener {
            isSelectable = true
            findViewById<TextView>(R.id.tvTaskFlopAgain).visibility = View.GONE
            findViewById<TextView>(R.id.tvTaskFlopAway).visibility = View.VISIBLE
            flopAdapter.selectedPosition = -1
            flopAdapter.setNewInstance(getLuckyFlopList())
        }
        findViewById<ImageView>(R.id.ivTaskFlopBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tvTaskFlopRule).setOnClickListener {
            MineConfigActivity.open(this, "幸运翻牌规则", "lucky_video_rule")
        }
    }

    override fun initData() {
        // Loads the flip count with type 4; this is called again after each flip and each finished
        // video to refresh the label.
        viewModel.luckyGetLuckDraw(4)
    }

    override fun initViewMode() {
        viewModel.luckyNumLiveData.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    // num here is the whole data object, and its num field fills the label.
                    it.httpData?.data?.let { num ->
                        findViewById<TextView>(R.id.tvTaskFlopNum).text = "还有 ${num.num} 次翻牌机会"
                    }
                }
            }
        })
        viewModel.luckyFlopLiveData.observe(this, Observer {
            when (it?.status) {
                Status.FAILURE -> {
                    toast(it.throwable?.getMsg() ?: "未知错误")
                }
            }
            when (it?.status) {
                Status.SUCCESS -> {
                    // 更新数据
                    viewModel.luckyGetLuckDraw(4)
                    // The server's cards replace the placeholders. The first card with is_select
                    // == 1 fills the popup, and videoNoReward(3) then requests an ad to place
                    // inside it.
                    it.httpData?.data?.let { data ->
                        flopAdapter.setNewInstance(data.toMutableList())
                        // 弹出 弹窗
                        data.firstOrNull { item -> item.is_select == 1 }?.let { item ->
                            flopPopup.fillData(item).showPopupWindow()
                            viewModel.videoNoReward(3)
                        }
                        findViewById<TextView>(R.id.tvTaskFlopAgain).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvTaskFlopAway).visibility = View.GONE
                        // Selection stays locked until the again button is pressed.
                        isSelectable = false
                    }
                }
            }
        })
        viewModel.videoTypeLiveData.observe(this, Observer {
            when (it?.status) {
                Status.FAILURE -> {
                    toast(it.throwable?.getMsg() ?: "未知错误")
                }
            }
            when (it?.status) {
                Status.SUCCESS -> {
                    val cid = it.httpData?.data?.cid
                    val spaceId = it.httpData?.data?.advertising_space
                    // cid chooses one of the two reward-video loaders. Any other cid, or a null or
                    // empty space id, loads nothing.
                    when (cid) {
                        1 -> {
                            if (!spaceId.isNullOrEmpty()) {
                                viewModel.loadRewardVideoAdCSJ(this, spaceId)
                            }
                        }
                        2 -> {
                            if (!spaceId.isNullOrEmpty()) {
                                viewModel.loadRewardVideoAdYLH(this, spaceId)
                            }
                        }
                    }
                }
            }
        })
        viewModel.videoEndLiveData.observe(this, Observer {
            when (it?.status) {
                Status.FAILURE -> {
                    toast(it.throwable?.getMsg() ?: "未知错误")
                }
            }
            when (it?.status) {
                Status.SUCCESS -> {
                    // The result data goes to the popup as it is, then the count is reloaded
                    // through initData.
                    it.httpData?.let {
                        // 弹出对应结果
                        flopPopup.fillData(it.data).showPopupWindow()
                        viewModel.videoNoReward(3)
                        initData()
                    }
                }
            }
        })
        viewModel.rewardVerifyAdLiveData.observe(this, Observer {
            if (it) {
                // Uses the video_log_id from the most recent videoType response; if none is held,
                // no videoEnd call is made.
                val videoTypeData = viewModel.videoTypeLiveData.value?.httpData?.data
                if (videoTypeData != null) {
                    viewModel.videoEnd(videoTypeData.video_log_id)
                }
            }
        })
        viewModel.videoNoRewardLiveData.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    val cid = it.httpData?.data?.cid
                    val spaceId = it.httpData?.data?.advertising_space
                    // The same cid rule as the videoType observer, but this picks a native express
                    // ad loader whose view later reaches the popup through viewAdLiveData.
                    when (cid) {
                        // 穿山甲
                        1 -> {
                            if (!spaceId.isNullOrEmpty()) {
                                viewModel.loadNativeExpressAdCSJ(this, spaceId)
                            }
                        }
                        // 优量汇
                        2 -> {
                            if (!spaceId.isNullOrEmpty()) {
                                viewModel.loadNativeExpressAdYLH(this, spaceId)
                            }
                        }
                    }
                }
            }
        })
        viewModel.viewAdLiveData.observe(this, Observer {
            if (it != null) {
                // Each non-null ad view is handed to the popup.
                flopPopup.fillViewAd(it)
            }
        })
    }

    /**
     * Every placeholder has id 0, so convert shows only its back image, which is the same mipmap
     * for all six cards.
     */
    private fun getLuckyFlopList(): MutableList<LuckyFlop> {
        return mutableListOf<LuckyFlop>().let {
            // 0..5 is inclusive, so this makes six cards, filling two rows of three.
            for (index in 0..5) {
                val luckyFlop = LuckyFlop(id = 0).apply { src = R.mipmap.ic_20707 }
                it.add(luckyFlop)
            }
            return@let it
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_task_flop
}
