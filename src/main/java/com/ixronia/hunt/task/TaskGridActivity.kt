/*
 * Runs a lottery grid screen: it lays out the prize grid and ranking tabs, asks the view model for
 * the prize pool and stamina, and updates the views from each LiveData the view model publishes.
 * Draw, stamina and ad requests all go out through the view model, and their results come back
 * only through the observers registered in initViewMode. The ad path chains observers: the ad-slot
 * response picks a reward video loader by cid, a verified reward reports the video end, and that
 * response shows the flop popup, asks for a native ad to fill it and reloads stamina. Every
 * stamina response restarts a one-second countdown, and when that countdown completes it requests
 * stamina again.
 */
package com.ixronia.hunt.task

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ScreenUtils
import com.google.android.material.tabs.TabLayout
import com.module.lemlin.base.BaseAbstractActivity
import com.module.lemlin.base.BaseApplication
import com.module.lemlin.mode.ViewModeActivity
import com.module.lemlin.rxhttp.HttpServiceResponse
import com.module.lemlin.rxhttp.Status
import com.module.lemlin.rxhttp.getMsg
import com.ixronia.hunt.R
import com.ixronia.hunt.entity.LuckyGridList
import com.ixronia.hunt.entity.LuckyGridListResponse
import com.ixronia.hunt.entity.LuckyNumResponse
import com.ixronia.hunt.entity.VideoEndResponse
import com.ixronia.hunt.entity.VideoTypeResponse
import com.ixronia.hunt.mine.MineConfigActivity
import com.ixronia.hunt.mode.LuckyViewMode
import com.ixronia.hunt.popup.DialogFlopPopup
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.TimeUnit

class TaskGridActivity : ViewModeActivity<LuckyViewMode>() {
    /**
     * Scoped to this activity's ViewModelStore with the application factory, so the same
     * LuckyViewMode, its LiveData and its dispose container survive a configuration change.
     */
    override fun viewModel() = ViewModelProvider(this, ViewModelProvider
        .AndroidViewModelFactory(BaseApplication.INSTANCE))
        .get(LuckyViewMode::class.java)

    val ranking = mutableListOf("今日奖池","今日排行")
    /**
     * Holds only the latest stamina countdown; each stamina response disposes the previous one
     * before a new one replaces it, so at most one timer writes the countdown text.
     */
    private var mCountDownDisposable: Disposable? = null
    /**
     * Created on first use rather than with the activity; the video-end observer and the native-ad
     * observer both fill this same instance.
     */
    val flopPopup by lazy { DialogFlopPopup(this@TaskGridActivity, {}) }
    /**
     * Built at field initialization, so it exists before initView attaches it and before the pool
     * observer loads reordered data into it.
     */
    val gridAdapter = GridAdapter(R.layout.item_task_grid)

    override fun stateBar(): BaseAbstractActivity.StatusBar =
        BaseAbstractActivity.StatusBar(false, color = R.color.FF_201E43, view = findViewById<FrameLayout>(R.id.flTaskGridBar))

    override fun initView() {
        // Five spans per row; GridSpanSizeLookup decides how many spans each position takes.
        findViewById<RecyclerView>(R.id.rvTaskGridBody).layoutManager = GridLayoutManager(this@TaskGridActivity,5).apply {
            spanSizeLookup = GridSpanSizeLookup()
        }
        findViewById<RecyclerView>(R.id.rvTaskGridBody).adapter = gridAdapter
        // Width of one cell in pixels: screen width minus 60dp of side space, split across five
        // columns. For example, a 1080 px screen at 3x density gives (1080 - 180) / 5 = 180 px.
        val itemW = (ScreenUtils.getScreenWidth()- ConvertUtils.dp2px(60F))/5
        findViewById<LinearLayout>(R.id.includeTaskGrid).apply {
            // Insets the inner panel by one cell plus the outer margins on each side (15dp at the
            // sides, 38dp at top and bottom). With the example above, the left padding is 45 + 180
            // = 225 px.
            this.setPadding(ConvertUtils.dp2px(15F)+itemW, ConvertUtils.dp2px(38F)+itemW,ConvertUtils.dp2px(15F)+itemW,itemW+ConvertUtils.dp2px(38F));
        }
        findViewById<ImageView>(R.id.ivTaskGridBack).setOnClickListener { finish() }
        //九色格规则
        findViewById<TextView>(R.id.tvTaskGridRule).setOnClickListener { MineConfigActivity.open(this@TaskGridActivity,"九色格规则","turntable_video_rule") }
        findViewById<ImageView>(R.id.ivTaskRankingHelp).setOnClickListener { MineConfigActivity.open(this@TaskGridActivity,"温馨提示","daily_rule") }
        //抽奖按钮
        findViewById<TextView>(R.id.tvTaskGridLucky).setOnClickListener {
            // Swaps the dice to the rolling drawable as soon as the button is tapped, before any
            // response arrives.
            findViewById<ImageView>(R.id.ivTaskGridDice).setBackgroundResource(R.drawable.dice_show)//骰子转动
            // Disabled before the request goes out, so repeated taps cannot send more draw
            // requests; this listener itself never re-enables it.
            it.isEnabled = false
            viewModel.luckyTurntableWinningThePrize()
        }
        //看广告领体力
        findViewById<TextView>(R.id.tvTaskGridPhysicalStrengthAdd).setOnClickListener {
            // The luck_draw_type 3 matches the 3 this screen passes to every stamina and no-reward
            // request.
            val map = mutableMapOf<String, Any>(
                "advertisement_type" to 5,"luck_draw_type" to 3
            )
            // Only asks for the ad slot; the video itself is loaded later by the videoTypeLiveData
            // observer once cid and advertising_space arrive.
            viewModel.videoType(map)
        }

        val tlTaskRankingLabel = findViewById<TabLayout>(R.id.tlTaskRankingLabel)
        // The custom listener is added before setupWithViewPager, which adds its own listener and
        // rebuilds the tabs from the pager adapter's titles.
        tlTaskRankingLabel.addOnTabSelectedListener(TaskRankingTabListener(tlTaskRankingLabel))
        val vpTaskRankingBody = findViewById<ViewPager>(R.id.vpTaskRankingBody)
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible ranking page's fragment is
        // resumed.
        vpTaskRankingBody.adapter = RankingPagerAdapter(supportFragmentManager,FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT,this@TaskGridActivity)
        tlTaskRankingLabel.setupWithViewPager(vpTaskRankingBody)
    }

    /**
     * Fires the two opening requests; their results arrive through luckyGridListLiveData and
     * luckyNumLiveData.
     */
    override fun initData() {
        //抽奖奖池
        viewModel.luckyTurntable()
        //体力值
        viewModel.luckyGetLuckDraw(3)
    }

    /**
     * Each observer is tied to this activity's lifecycle, so it stops receiving values once the
     * activity is destroyed.
     */
    override fun initViewMode() {
        viewModel.luckyGridListLiveData.observe(this@TaskGridActivity,object :
            Observer<HttpServiceResponse<LuckyGridListResponse>> {
            override fun onChanged(response: HttpServiceResponse<LuckyGridListResponse>) {
                // The failure toast is separate from the success gate below, so a failure shows
                // its message and then also returns; any other non-success status returns
                // silently.
                if (response.status == Status.FAILURE) {
                    toast(response.throwable?.getMsg() ?: "未知错误")
                }

                if(response.status != Status.SUCCESS) return

                response.httpData?.data?.let { data->
                    if (data.list.size == 0) return
                    // A pool with items but fewer than 18 hides the inner panel and leaves the
                    // adapter unchanged; an empty pool returns one line earlier without touching
                    // the panel.
                    if (data.list.size<18) {
                        findViewById<LinearLayout>(R.id.includeTaskGrid).visibility = View.INVISIBLE
                        toast("抽奖数据不完整")
                        return
                    }
                    findViewById<LinearLayout>(R.id.includeTaskGrid).visibility = View.VISIBLE
                    val adapterList = arrayListOf<LuckyGridList>()
                    val mapList = mutableMapOf<Int,LuckyGridList>()
                    //按九宫格的位置顺序重排奖池数据
                    for(i in 0 until data.list.size){
                        // Adapter slot i takes the pool item at index currentPosition(i), which
                        // reorders the server list into the order of the grid cells.
                        mapList[i] = data.list[gridAdapter.currentPosition(i)]
                    }
                    // mutableMapOf keeps insertion order, so the items come out in slot order 0,
                    // 1, 2 and so on.
                    for (entry in mapList) {
                        adapterList.add(entry.value)
                    }
                    gridAdapter.setNewInstance(adapterList)
                    // reversePosition turns the server's point into the adapter slot to mark; it
                    // is set after the new list is installed.
                    gridAdapter.selectedPosition = gridAdapter.reversePosition(data.point)
                    findViewById<TextView>(R.id.tvTaskClearanceNum).text = "今日通关次数：${data.user_num}"
                }

            }

        })

        viewModel.luckyGridLiveData.observe(this@TaskGridActivity, LuckyGridObserver(this@TaskGridActivity))

        //九宫格消耗体力
        viewModel.luckyNumLiveData.observe(this@TaskGridActivity,object :
            Observer<HttpServiceResponse<LuckyNumResponse>> {
            override fun onChanged(response: HttpServiceResponse<LuckyNumResponse>) {
                // Same failure-then-success gate as the pool observer.
                if (response.status == Status.FAILURE) {
                    toast(response.throwable?.getMsg() ?: "未知错误")
                }

                if(response.status != Status.SUCCESS) return

                response.httpData?.data?.let { data->
                    findViewById<TextView>(R.id.tvTaskGridConsume).text = "每次消耗体力值${data.consume}点"
                    findViewById<TextView>(R.id.tvTaskGridReplyVolume).text = "恢复${data.reply_volume}点体力倒计时"
                    findViewById<TextView>(R.id.tvTaskGridPhysicalStrength).text = "体力${data.num}/${data.physical_strength}"
                    // Max is set before progress because ProgressBar clamps progress to the
                    // current max. For example, num 3 with physical_strength 10 fills three tenths
                    // of the bar.
                    findViewById<ProgressBar>(R.id.pbTaskGridProgress).max = data.physical_strength
                    findViewById<ProgressBar>(R.id.pbTaskGridProgress).progress = data.num
                    //体力倒计时
                    mCountDownDisposable?.dispose()
                    findViewById<TextView>(R.id.tvTaskGridDownTime).text = "00:00:00"
                    if (data.num >= data.physical_strength) return
                    // count_down is read as seconds, because countDownTime ticks it down once per
                    // second.
                    countDownTime(data.count_down)//开始定时器
                }
            }

        })

        //获取激励视频广告位id
        viewModel.videoTypeLiveData.observe(this@TaskGridActivity,object :
            Observer<HttpServiceResponse<VideoTypeResponse>> {
            override fun onChanged(response: HttpServiceResponse<VideoTypeResponse>) {
                if (response.status == Status.FAILURE) {
                    toast(response.throwable?.getMsg() ?: "未知错误")
                }

                if(response.status != Status.SUCCESS) return

                response.httpData?.data?.let { data->
                    val cid = data.cid
                    val id = response.httpData?.data?.advertising_space
                    // Only a null slot id gets a toast.
                    if (id == null) {
                        toast("广告位ID为空")
                        return
                    }
                    // cid picks the ad network loader, 1 or 2. Any other cid, or an empty
                    // advertising_space, does nothing and shows no message.
                    if (cid == 1 && id.isNotEmpty()) {
                        viewModel.loadRewardVideoAdCSJ(this@TaskGridActivity,id)
                    } else if (cid == 2 && id.isNotEmpty()) {
                        viewModel.loadRewardVideoAdYLH(this@TaskGridActivity,id)
                    }
                }
            }

        })

        //激励视频结束
        viewModel.videoEndLiveData.observe(this@TaskGridActivity,object :
            Observer<HttpServiceResponse<VideoEndResponse>> {
            override fun onChanged(response: HttpServiceResponse<VideoEndResponse>) {
                if (response.status == Status.FAILURE) {
                    toast(response.throwable?.getMsg() ?: "未知错误")
                }

                if(response.status != Status.SUCCESS) return

                // Shows the reward popup, asks for a no-reward slot whose native ad is then placed
                // into that popup, and reloads stamina so the bar reflects the reward.
                response.httpData?.let { httpData->
                    //领取体力弹窗
                    flopPopup.fillData(httpData.data).showPopupWindow()
                    viewModel.videoNoReward(3)
                    //体力更新
                    viewModel.luckyGetLuckDraw(3)
                }
            }

        })

        //无激励视频广告
        viewModel.videoNoRewardLiveData.observe(this@TaskGridActivity,object :
            Observer<HttpServiceResponse<VideoTypeResponse>> {
            override fun onChanged(response: HttpServiceResponse<VideoTypeResponse>) {
                // No failure toast here: any non-success status is dropped silently.
                if(response.status != Status.SUCCESS) return

                val cid = response.httpData?.data?.cid
                val id = response.httpData?.data?.advertising_space
                // Same cid rule as the reward video, but this loads a native express ad whose view
                // arrives through viewAdLiveData.
                if (cid == 1 && id!=null && id.isNotEmpty()) {
                    viewModel.loadNativeExpressAdCSJ(this@TaskGridActivity, id)
                } else if (cid == 2 && id!=null && id.isNotEmpty()) {
                    viewModel.loadNativeExpressAdYLH(this@TaskGridActivity,id)
                }

            }

        })

        //广告播放完校验
        viewModel.rewardVerifyAdLiveData.observe(this@TaskGridActivity,object :
            Observer<Boolean> {
            override fun onChanged(rewardVerify: Boolean) {
                if (!rewardVerify) return
                // video_log_id is read from the value videoTypeLiveData last held, so the end
                // report belongs to the most recent ad-slot response. If that value has no data,
                // nothing is sent.
                viewModel.videoTypeLiveData.value?.httpData?.data?.let {
                    viewModel.videoEnd(it.video_log_id)
                }
            }

        })

        //弹窗的广告view展示
        viewModel.viewAdLiveData.observe(this@TaskGridActivity,object :
            Observer<View?> {
            override fun onChanged(view: View?) {
                // A null view is ignored and the popup is not touched.
                if (view == null) return
                flopPopup.fillViewAd(view)
            }

        })

    }

    companion object {
        /**
         * Starts this screen with a plain intent that carries no extras.
         */
        fun open(activity: Activity) = activity.startActivity(Intent(activity, TaskGridActivity::class.java))
    }

    /**
     * Whole hours, padded to at least two digits. For example, 3725 s gives 1, shown as "01"; 100
     * hours or more prints every digit.
     */
    private fun getHours(second: Long): String {
        val hour = if (second >= 60 * 60) {
            (second / (60 * 60))
        } else {
            0L
        }
        return if (hour < 10) "0$hour" else hour.toString()
    }

    /**
     * Minutes within the hour. For 3725 s, the 125 s left over the hour gives 2, shown as "02".
     * Under an hour it divides directly, so 59 s gives "00".
     */
    private fun getMins(second: Long): String {
        val minute = (second % 3600)
        val minutes = when {
            second >= 60 * 60 -> {
                if (minute == 0L || minute < 60L) 0L else (minute / 60L)
            }
            else -> {
                second / 60L
            }
        }
        return if (minutes < 10) "0$minutes" else minutes.toString()
    }

    /**
     * Seconds within the minute. 3725 s leaves 125 s within the hour, and 125 % 60 = 5, shown as
     * "05"; together the three helpers render 3725 as 01:02:05.
     */
    private fun getSeconds(second: Long): String {
        var seconds = second % 3600
        seconds = when {
            second >= 60 * 60 -> {
                if (seconds == 0L) 0L else if (seconds < 60L) seconds else (seconds % 60L)
            }
            else -> {
                second % 60
            }
        }
        return if (seconds < 10) "0$seconds" else seconds.toString()
    }

    /**
     * intervalRange emits 1 through countDown, the first value at once and then one per second, so
     * the display runs from countDown - 1 down to 0. With countDown 3 it shows 00:00:02, 00:00:01
     * and 00:00:00 over two seconds, then completes.
     */
    private fun countDownTime(countDown: Long) {
        mCountDownDisposable = Flowable.intervalRange(1, countDown, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    val all = countDown - it
                    val hour = getHours(all)
                    val min  = getMins(all)
                    val sec  = getSeconds(all)
                    findViewById<TextView>(R.id.tvTaskGridDownTime).text = "$hour:$min:$sec"
                }
                .doOnComplete {
                    // Completion asks for stamina again, and that response restarts the countdown
                    // through the luckyNumLiveData observer if stamina is still below capacity. A
                    // countDown of 0 emits nothing and comes straight here.
                    viewModel.luckyGetLuckDraw(3)
                    findViewById<TextView>(R.id.tvTaskGridDownTime).text = "00:00:00"
                }
                .subscribe()
        // Also registered with the view model's container so it is disposed with the view model's
        // other work; onDestroy takes it back out.
        viewModel.dispose.add(mCountDownDisposable)
    }

    /**
     * The view model outlives a recreated screen, so the timer is stopped and taken out of its
     * disposables with this one; the new screen starts its own from the stamina it reloads.
     */
    override fun onDestroy() {
        super.onDestroy()
        mCountDownDisposable?.let { viewModel.dispose.remove(it) }
    }

    override fun getLayoutResId(): Int = R.layout.activity_task_grid

}
