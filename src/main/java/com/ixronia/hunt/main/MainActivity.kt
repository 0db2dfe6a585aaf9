/*
 * Hosts the app's main screen: a four-page pager driven by a tab bar, plus the popups the screen
 * can raise (card, update hint, guide, flop). Its ViewModel does the network and ad work, and the
 * LiveData observers set up in initViewMode turn each response into toasts, popups or follow-up
 * requests. One such chain is lucky sign, then videoNoReward, then viewAdLiveData, which ends in
 * the flop popup's ad view. OpenInstall wake-up data from the launch intent or a new intent is
 * parsed into mSchemeData, which the card popup's buttons later read. EventBus events registered
 * in initView switch tabs or refresh user info until onDestroy unregisters them.
 */
package com.ixronia.hunt.main

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPStaticUtils
import com.fm.openinstall.OpenInstall
import com.fm.openinstall.listener.AppWakeUpAdapter
import com.fm.openinstall.model.AppData
import com.google.android.material.tabs.TabLayout
import com.kwai.monitor.log.TurboAgent
import com.module.lemlin.base.BaseAbstractActivity
import com.module.lemlin.base.BaseApplication
import com.module.lemlin.custom.NoScrollViewPager
import com.module.lemlin.mode.ViewModeActivity
import com.module.lemlin.rxhttp.Status
import com.module.lemlin.rxhttp.getMsg
import com.ixronia.hunt.R
import com.ixronia.hunt.app.AppConstance
import com.ixronia.hunt.app.THApplication
import com.ixronia.hunt.entity.Action
import com.ixronia.hunt.entity.MainBean
import com.ixronia.hunt.entity.SchemeData
import com.ixronia.hunt.mode.MainViewMode
import com.ixronia.hunt.popup.DialogCardPopup
import com.ixronia.hunt.popup.DialogFlopPopup
import com.ixronia.hunt.popup.DialogGuidePopup
import com.ixronia.hunt.popup.DialogHintPopup
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : ViewModeActivity<MainViewMode>() {

    /**
     * The factory is built on the application instance, and the provider is scoped to this
     * activity, so each call returns the instance already held in this activity's store.
     */
    override fun viewModel(): MainViewMode = ViewModelProvider(
        this,
        ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)
    ).get(MainViewMode::class.java)

    /**
     * Registered recursively at the end of initView and unregistered in onDestroy; the object
     * overrides none of the callbacks.
     */
    private val fragmentLifecycleCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {}

    /**
     * Set by the wake-up handler right after the card popup is shown, and read by that popup's
     * confirm callbacks; while it is null, neither confirm button sends a request.
     */
    var mSchemeData: SchemeData? = null

    // openinstall
    private val cardPopup: DialogCardPopup by lazy {
        // Receiving sends only give_id, and giving sends cart_id and user_id; any null field is
        // sent as an empty string.
        DialogCardPopup(
            this,
            onConfirmReceive = { mSchemeData?.let { viewModel.cardReceiveCart(it.give_id ?: "") } },
            onConfirmGive = {
                mSchemeData?.let { viewModel.cardUserGiveCard(it.cart_id ?: "", it.user_id ?: "") }
            }
        )
    }

    /**
     * The same lambda serves confirm and cancel, so for SHOW_UPDATE either button exits the app,
     * while every other type closes with no action here.
     */
    internal val hintPopup: DialogHintPopup by lazy {
        val onHint = { _: View, type: DialogHintPopup.Type ->
            when (type) {
                DialogHintPopup.Type.SHOW_UPDATE -> {
                    AppUtils.exitApp()
                }
                else -> {}
            }
        }
        DialogHintPopup(this, onConfirm = onHint, onCancel = onHint)
    }
    internal val guidePopup: DialogGuidePopup by lazy {
        // Only a click tagged "2" is handled: the guide flag is saved so initData skips the guide
        // next time, then the version check and sign list that initData would have run are started
        // now.
        DialogGuidePopup(this) {
            when (it.tag) {
                "2" -> {
                    guidePopup.dismiss()
                    SPStaticUtils.put(AppConstance.KEY_NAME_GUIDE, true)
                    viewModel.otherGetVersion()
                    viewModel.taskSignList(true)
                }
            }
        }
    }

    private val flopPopup: DialogFlopPopup by lazy {
        DialogFlopPopup(this)
    }

    /**
     * Nullable so onDestroy can drop it; after that, onNewIntent passes null to OpenInstall.
     */
    private var wakeUpAdapter: AppWakeUpAdapter? = object : AppWakeUpAdapter() {
        override fun onWakeUp(appData: AppData) {
            LogUtils.e("getWakeUp : wakeupData = $appData")
            val channelCode: String? = appData.getChannel()
            val bindData: String? = appData.getData()
            // If the bound data cannot be parsed into SchemeData, the wake-up is ignored without
            // any message.
            val data: SchemeData = try {
                GsonUtils.fromJson(bindData, SchemeData::class.java)
            } catch (e: Exception) {
                return
            }
            // A null type counts as "0", so only "2" or "3" with a non-null image shows the card
            // popup; for example, type "3" with an image shows it and stores the data, while type
            // "3" with no image does nothing.
            if (data.type ?: "0" == "2") {
                data.image?.let {
                    cardPopup
                        .setFillImage(it)
                        .setSchemeType(data.type ?: "0")
                        .showPopupWindow()
                    mSchemeData = data
                }
            }
            if (data.type ?: "0" == "3") {
                data.image?.let {
                    cardPopup
                        .setFillImage(it)
                        .setSchemeType(data.type ?: "0")
                        .showPopupWindow()
                    mSchemeData = data
                }
            }
        }
    }

    override fun stateBar(): BaseAbstractActivity.StatusBar {
        return BaseAbstractActivity.StatusBar(isLightMode = false, color = R.color.FF_1F1E3A)
    }

    override fun getLayoutResId(): Int = R.layout.activity_main

    /**
     * Reports the activation and retention events, then reads wake-up data from the launch intent,
     * and registers with EventBus before building the pages.
     */
    override fun initView() {
        // 激活用户
        TurboAgent.onAppActive()
        // 激活用户次日留存
        TurboAgent.onNextDayStay()
        // 激活用户周留存
        TurboAgent.onWeekStay()
        // 获取OpenInstall唤醒数据

        OpenInstall.getWakeUp(intent, wakeUpAdapter)
        EventBus.getDefault().register(this)

        //初始化ViewPager
        val mainFragment: MutableList<Fragment> = mutableListOf(
            MainHomeFragment.newInstance(),
            MainHuntFragment.newInstance(),
            MainTaskFragment.newInstance(),
            MainMineFragment.newInstance()
        )

        // With this behavior, only the page on screen reaches the resumed state; the other pages
        // stay started.
        val mainAdapter = StatePagerAdapter(
            supportFragmentManager,
            FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT,
            mainFragment
        )

        // The limit is the page count (4), which is more than the 3 neighbours any page can have,
        // so every page's view is kept once created.
        findViewById<NoScrollViewPager>(R.id.view_pager_main).offscreenPageLimit = mainFragment.size
        findViewById<NoScrollViewPager>(R.id.view_pager_main).setScrollAnim(false)
        findViewById<NoScrollViewPager>(R.id.view_pager_main).adapter = mainAdapter

        // Tab order must match the fragment list, since a tab's position is used directly as the
        // pager index.
        findViewById<TabLayout>(R.id.tab_view_main).run {
            addTab(newTab().setCustomView(R.layout.item_tab_home))
            addTab(newTab().setCustomView(R.layout.item_tab_hunt))
            addTab(newTab().setCustomView(R.layout.item_tab_task))
            addTab(newTab().setCustomView(R.layout.item_tab_mine))
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    tab?.let {
                        val i = tab.position
                        this@MainActivity.findViewById<NoScrollViewPager>(R.id.view_pager_main).currentItem = i
                        when (i) {
                            // Opening the fourth tab hides the tvMineBag badge that the user-info
                            // observer may have shown.
                            3 -> {
                                this@MainActivity.findViewById<TabLayout>(R.id.tab_view_main).getTabAt(i)
                                    ?.customView?.run {
                                        findViewById<TextView>(R.id.tvMineBag).visibility = View.GONE
                                    }
                            }
                            else -> {}
                        }
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {}

                override fun onTabReselected(tab: TabLayout.Tab?) {}
            })
        }
        // The true flag also covers fragments nested inside these pages.
        supportFragmentManager.registerFragmentLifecycleCallbacks(fragmentLifecycleCallbacks, true)
    }

    /**
     * User info is always requested; the version check and sign list run now only if the guide was
     * seen before, otherwise the guide's own click starts them.
     */
    override fun initData() {
        viewModel.userInfo()
        if (SPStaticUtils.getBoolean(AppConstance.KEY_NAME_GUIDE)) {
            viewModel.otherGetVersion()
            viewModel.taskSignList(true)
        } else {
            guidePopup.showPopupWindow()
        }
    }

    override fun initViewMode() {
        // Failure toasts the error message or a fallback text; success toasts the server's msg or
        // a fallback text.
        viewModel.giveLiveData.observe(this, { response ->

            when (response.status) {
                Status.FAILURE -> {
                    toast(response.throwable?.getMsg() ?: "未知错误")
                }
                else -> {
                }
            }

            when (response.status) {
                Status.SUCCESS -> {
                    response.httpData?.let { result ->
                        toast(result.msg ?: "成功")
                    }
                }
                else -> {
                }
            }
        })

        viewModel.otherAppLiveData.observe(this, { response ->
            when (response.status) {
                Status.SUCCESS -> {
                    response.httpData?.data?.let { appInfo ->
                        // 判断是不是最新版本
                        if (compareVersion(appInfo.edition_num, AppUtils.getAppVersionName()) > 0 && appInfo.enforce_switch == 1) {
                            hintPopup.setType(DialogHintPopup.Type.SHOW_UPDATE)
                                .setText(
                                    "版本更新",
                                    appInfo.content,
                                    "确认",
                                    "取消",
                                )
                                .showPopupWindow()
                        }
                    }
                }
                else -> {
                }
            }
        })

        viewModel.userInfoLiveData.observe(this, { response ->
            when (response.status) {
                Status.SUCCESS -> {
                    response.httpData?.data?.let { user ->
                        val cartNum = THApplication.userInfo?.cart_num
                        if (cartNum != null) {
                            findViewById<TabLayout>(R.id.tab_view_main).getTabAt(3)
                                ?.customView?.run {
                                    findViewById<TextView>(R.id.tvMineBag).run {
                                        if (user.cart_num > cartNum) visibility = View.VISIBLE
                                        else visibility = View.GONE
                                    }
                                    THApplication.userInfo = user
                                }
                        } else {
                            THApplication.userInfo = user
                        }
                    }
                }
                else -> {
                }
            }
        })
        // cid 1 and cid 2 pick between the two native ad loaders; any other cid, or an empty
        // space, loads nothing.
        viewModel.videoNoRewardLiveData.observe(this) {
            when (it.status) {
                Status.SUCCESS -> {
                    var cId : Int? = it.httpData?.data?.cid
                    var space : String? = it.httpData?.data?.advertising_space
                    when (cId) {
                        1 -> {
                            if (!space.isNullOrEmpty()) {
                                viewModel.loadNativeExpressAdCSJ(
                                    this,
                                    space,
                                )
                            }
                        }
                        2 -> {
                            if (!space.isNullOrEmpty()) {
                                viewModel.loadNativeExpressAdYLH(
                                    this,
                                    space,
                                )
                            }
                        }
                    }
                }
                else -> {}
            }
        }
        // Same routing as the native ad, but it loads reward video ads; the stored response is
        // read again later by the reward observer.
        viewModel.videoTypeLiveData.observe(this) {
            when (it.status) {
                Status.SUCCESS -> {
                    var cId : Int? = it.httpData?.data?.cid
                    var space : String? = it.httpData?.data?.advertising_space
                    when (cId) {
                        1 -> {
                            if (!space.isNullOrEmpty()) {
                                viewModel.loadRewardVideoAdCSJ(
                                    this,
                                    space,
                                )
                            }
                        }
                        2 -> {
                            if (!space.isNullOrEmpty()) {
                                viewModel.loadRewardVideoAdYLH(
                                    this,
                                    space,
                                )
                            }
                        }
                    }
                }
                else -> {}
            }

        }
        // A true value while isRewardVerifyAdSign is set completes a sign: the entry at index
        // sign_num is used, with a null sign_num giving index 0. For example, sign_num 2 picks
        // list[2]. The flag is cleared only when a video log id exists. Any other true value
        // reports the video's end, and false is ignored.
        viewModel.rewardVerifyAdLiveData.observe(this) {
            if (it && viewModel.isRewardVerifyAdSign) {
                viewModel.taskSignLiveData.value?.httpData?.data?.let {signList ->
                    var taskId = signList.list[signList.sign_num?:0].id
                    viewModel.videoTypeLiveData.value?.httpData?.data?.video_log_id?.let { videoLogId ->
                        viewModel.taskSign(taskId,videoLogId)
                        viewModel.isRewardVerifyAdSign = false
                    }
                }

            } else if (it) {
                viewModel.videoTypeLiveData.value?.httpData?.data?.let { videoType ->
                    viewModel.videoEnd(videoType.video_log_id)
                }
            }
        }
        // On success, the flop popup is filled and shown, then a native ad is requested; its view
        // reaches the popup through viewAdLiveData.
        viewModel.luckySignLiveData.observe(this, { response ->

            when (response.status) {
                Status.FAILURE -> {
                    toast(response.throwable?.getMsg() ?: "未知错误")
                }
                else -> {
                }
            }

            when (response.status) {
                Status.SUCCESS -> {
                    response.httpData?.data?.let { luckySign ->
                        flopPopup.fillData(luckySign)
                            .showPopupWindow()
                        viewModel.videoNoReward(3)
                    }
                }
                else -> {
                }
            }
        })

        // Same flow as lucky sign; it also closes the ViewModel's sign popup if that popup is
        // open.
        viewModel.videoEndLiveData.observe(this, { response ->

            when (response.status) {
                Status.FAILURE -> {
                    toast(response.throwable?.getMsg() ?: "未知错误")
                }
                else -> {
                }
            }

            when (response.status) {
                Status.SUCCESS -> {
                    response.httpData?.let { result ->
                        flopPopup.fillData(result.data).showPopupWindow()
                        viewModel.videoNoReward(3)

                        if (viewModel.signPopup.isShowing) viewModel.signPopup.dismiss()
                    }
                }
                else -> {
                }
            }
        })
        // Null views are skipped, so the flop popup keeps whatever ad view it already has.
        viewModel.viewAdLiveData.observe(this, { view ->
            view?.let {
                flopPopup.fillViewAd(it)
            }
        })

    }

    override fun onResume() {
        super.onResume()
        // Paired with onPagePause so the page's visible time is reported.
        TurboAgent.onPageResume()
    }

    override fun onPause() {
        super.onPause()
        TurboAgent.onPagePause()
    }

    /**
     * Undoes the EventBus and fragment-callback registrations made in initView.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        supportFragmentManager.unregisterFragmentLifecycleCallbacks(fragmentLifecycleCallbacks)
        wakeUpAdapter = null
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Wake-up data arriving with a new intent for this running activity goes through the same
        // adapter as the launch intent.
        OpenInstall.getWakeUp(intent, wakeUpAdapter);
    }

    /**
     * Delivered on the main thread, so it can select tabs directly. Tab-switch actions select tab
     * 0, 1 or 2, which also moves the pager through the tab listener. GO_MINE only refreshes user
     * info, which feeds the badge logic, and non-Action types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MainBean<*, *>) {
        when (event.type) {
            is Action -> {
                when (event.type) {
                    Action.GO_HOME -> {
                        findViewById<TabLayout>(R.id.tab_view_main).getTabAt(0)?.select()
                    }
                    Action.GO_HUNT -> {
                        findViewById<TabLayout>(R.id.tab_view_main).getTabAt(1)?.select()
                    }
                    Action.GO_TASK -> {
                        findViewById<TabLayout>(R.id.tab_view_main).getTabAt(2)?.select()
                    }
                    Action.GO_MINE -> {
                        viewModel.userInfo()
                    }
                    else -> {}
                }
            }
            else -> {}
        }
    }


    /**
     * Builds an ACTION_VIEW intent for the parsed URL and lets the system choose the app that
     * opens it.
     */
    internal fun download(url: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        val uri = Uri.parse(url)
        intent.data = uri
        // A missing or unknown link has no app to open it; that is toasted instead of crashing.
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            toast("下载地址无效")
        }
    }

    /**
     * Compares dotted versions part by part as numbers, so 1.10.0 is newer than 1.9.0.
     */
    private fun compareVersion(a: String, b: String): Int {
        // Parts that are not numbers count as 0, and the shorter list is padded with 0, so "1.2"
        // equals "1.2.0". The first part that differs gives the sign; for example, "1.10" against
        // "1.9" reaches i=1 and 10 compared with 9 returns 1.
        val x = a.split('.').map { it.toIntOrNull() ?: 0 }
        val y = b.split('.').map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(x.size, y.size)) {
            val c = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
            if (c != 0) return c
        }
        return 0
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is not found, which maps to
     * false; reaching the return after the call means true.
     */
    private fun isApplicationInstall(context: Context, packageName: String): Boolean {
        try {
            context.packageManager.getPackageInfo(packageName, 0)
            return true
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            return false
        }
    }

}
