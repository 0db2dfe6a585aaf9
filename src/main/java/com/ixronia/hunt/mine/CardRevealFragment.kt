/*
 * Shows the user's cards as a swipeable banner linked to a row of tabs, and runs two server-backed
 * flows from it: a rewarded-video draw and an image share. Banner page and tab selection follow
 * each other, and the card on the current page decides whether the change-card button or the
 * normal action row is shown. The hunt button asks CardViewMode for an ad slot and loads the ad;
 * once the reward is verified it reports videoEnd, shows the result in flopPopup, loads a native
 * ad into it and reloads the card list. Sharing records which card and action were chosen, asks
 * for a share image URL, downloads the image and hands the file to wxShareImage or qqShareImage
 * according to shareType. Several observed values are posted back to null after handling, because
 * the activity-scoped view model keeps them and a recreated view would otherwise act on them
 * again.
 */
package com.ixronia.hunt.mine

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ScreenUtils
import com.google.android.material.tabs.TabLayout
import com.module.lemlin.base.BaseApplication
import com.module.lemlin.base.RecyclerViewHolder
import com.module.lemlin.base.loadCenterImage
import com.module.lemlin.base.loadRoundImage
import com.module.lemlin.mode.ViewModeFragment
import com.module.lemlin.rxhttp.Status
import com.module.lemlin.rxhttp.getMsg
import com.module.lemlin.util.qqShareImage
import com.module.lemlin.util.wxShareImage
import com.ixronia.hunt.R
import com.ixronia.hunt.entity.CardList
import com.ixronia.hunt.getDiskCacheDirectoryImage
import com.ixronia.hunt.mode.CardViewMode
import com.ixronia.hunt.popup.DialogFlopPopup
import com.ixronia.hunt.popup.DialogSharePopup
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.listener.OnPageChangeListener
import rxhttp.RxHttp

class CardRevealFragment : ViewModeFragment<CardViewMode>() {

    /** 卡片数据 */
    private var selectedCard: CardList? = null

    /** 抽卡结束弹窗 */
    private val flopPopup by lazy { DialogFlopPopup(requireContext(), {}) }

    /** 分享类型[1:微信 2:QQ] */
    private var shareType = 1

    /** 分享图片类型[1:底部按钮 4:卡片] */
    private var shareAction = 1

    /** The card a share is for: the tapped card, or the selected one for the bottom button. */
    private var shareCard: CardList? = null

    /** video_log_id of the video being watched; kept because videoTypeLiveData is cleared once the ad loads. */
    private var videoLogId: String? = null

    /** 分享弹窗 */
    private val sharePopup by lazy {
        // Runs on a click in the share popup. A click on either platform sets shareType, and any
        // other id keeps the previous choice. The share image is then requested for shareCard with
        // the shareAction set before the popup opened; when shareCard is null nothing is
        // requested.
        DialogSharePopup(requireContext()) {
            when (it.id) {
                R.id.tvDialogShareWX -> shareType = 1
                R.id.tvDialogShareQQ -> shareType = 2
            }
            shareCard?.let { card ->
                viewModel.otherShareImage(shareAction, card.id)
            }
        }
    }

    companion object {
        fun newInstance() = CardRevealFragment()
    }

    override fun getLayoutResId() = R.layout.fragment_card_reveal

    /**
     * Scoped to the activity, so this view model and its LiveData values outlive this fragment's
     * view, and a rebuilt view gets the same instance.
     */
    override fun viewModel(): CardViewMode = ViewModelProvider(
        requireActivity(),
        ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)
    ).get(CardViewMode::class.java)

    override fun initView() {
        // Screen height left after a 45dp strip and the status bar, used only to decide whether
        // the banner needs a height cap.
        val availableHeight =
            (ScreenUtils.getAppScreenHeight() - ConvertUtils.dp2px(45f) - BarUtils.getStatusBarHeight()).toDouble()

        //动态修改BANNER 高度
        val layoutParams = requireView().findViewById<Banner<*, *>>(R.id.bvMineBanner).layoutParams
        // For example, a 2340px screen, 45dp = 135px at 3x density and a 90px status bar give
        // 2115; 2115 / 5.8 * 3.8 ≈ 1385px, which is above 1140px (380dp), so the height becomes
        // 1140px. Otherwise the layout height is left as it is.
        if ((availableHeight / 5.8 * 3.8).toInt() > ConvertUtils.dp2px(380f)) {
            layoutParams.height = ConvertUtils.dp2px(380f)
        }
        //BANNER 页数变更
        requireView().findViewById<Banner<*, *>>(R.id.bvMineBanner)
            .addOnPageChangeListener(object : OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                // Keeps the tab row and the buttons in step with the swiped card, and records that
                // card as selectedCard for the bottom share button. Page positions equal list
                // indices because the adapter is set without infinite looping.
                override fun onPageSelected(position: Int) {
                    //联动底部
                    requireView().findViewById<TabLayout>(R.id.tlMineCardKindBody)
                        .getTabAt(position)?.select()

                    viewModel.cardListLiveData.value?.httpData?.data?.let {
                        if (it[position].type == 2) {   //类型2：显示换卡
                            requireView().findViewById<LinearLayout>(R.id.llMineCardAction).apply { visibility = View.GONE }
                            requireView().findViewById<TextView>(R.id.tvMineGoChange).apply { visibility = View.VISIBLE }
                        } else {    //正常
                            requireView().findViewById<TextView>(R.id.tvMineGoChange).apply { visibility = View.GONE }
                            requireView().findViewById<LinearLayout>(R.id.llMineCardAction).apply { visibility = View.VISIBLE }
                        }
                        selectedCard = it[position]
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {
                }

            })

        //BODY CARD KIND
        requireView().findViewById<TabLayout>(R.id.tlMineCardKindBody)
            .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                // Moves the banner to the tapped tab; a null tab falls back to page 0.
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    requireView().findViewById<Banner<*, *>>(R.id.bvMineBanner)
                        .setCurrentItem(tab?.position ?: 0)
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {

                }
            })

        //换卡
        requireView().findViewById<TextView>(R.id.tvMineGoChange).setOnClickListener {
            viewModel.cardListLiveData.value?.httpData?.data?.let { data ->
                if (data[requireView().findViewById<Banner<*, *>>(R.id.bvMineBanner).currentItem].type != 2) {
                    return@setOnClickListener
                }
                val transaction = requireActivity().supportFragmentManager.beginTransaction()
                transaction.setCustomAnimations(
                    R.animator.slide_right_in,
                    R.animator.slide_left_out,
                    R.animator.slide_left_in,
                    R.animator.slide_right_out
                )
                // Replaces the whole card body with CardChangeFragment for that card. Because of
                // the back-stack entry, pressing back restores this fragment and rebuilds its
                // view, so the observers in initViewMode are attached again.
                transaction.replace(
                    R.id.flMineCardBody,
                    CardChangeFragment.newInstance(data[requireView().findViewById<Banner<*, *>>(R.id.bvMineBanner).currentItem])
                )
                transaction.addToBackStack(null)
                transaction.commit()
            }
        }

        //激励视频
        requireView().findViewById<TextView>(R.id.tvMineGoHunt).setOnClickListener {
            //视频类型
            val params = mutableMapOf<String, Any>()
            // Request parameters for the ad slot; the reply arrives on videoTypeLiveData.
            params["advertisement_type"] = 5
            params["luck_draw_type"] = 1
            viewModel.videoType(params)
        }

        //分享
        requireView().findViewById<TextView>(R.id.tvMineGoGive).setOnClickListener {
            // Bottom button: action 1 for the currently selected card. Before any list has loaded,
            // shareCard is null and the popup requests nothing.
            shareAction = 1
            shareCard = selectedCard
            sharePopup.showPopupWindow()
        }
    }

    override fun initViewMode() {
        // Only a successful, non-empty list reaches fillData; an empty list leaves the banner and
        // tabs as they were.
        viewModel.cardListLiveData.observe(viewLifecycleOwner) { response ->
            if (response.status == Status.FAILURE) {
                toast(response.throwable?.getMsg() ?: "未知错误")
            }
            if (response.status != Status.SUCCESS) {
                return@observe
            }
            response.httpData?.data?.let {
                if (it.size == 0) return@observe
                //填充数据
                fillData(it)
            }
        }
        viewModel.videoTypeLiveData.observe(viewLifecycleOwner) {
            if (it == null) return@observe
            if (it.status == Status.FAILURE) {
                toast(it.throwable?.getMsg() ?: "未知错误")
                // Cleared so a later view does not show the same error again. postValue applies
                // later, so the status check below is what ends this call.
                viewModel.videoTypeLiveData.postValue(null)
            }
            if (it.status != Status.SUCCESS) {
                return@observe
            }
            it.httpData?.data?.let { data ->
                val cid = data.cid
                videoLogId = data.video_log_id
                val advertisingSpace = it.httpData?.data?.advertising_space
                if (advertisingSpace == null) {
                    toast("广告位ID为空")
                } else {
                    // cid picks the ad loader: 1 uses loadRewardVideoAdCSJ and 2 uses
                    // loadRewardVideoAdYLH. Any other cid or an empty slot id loads nothing, but
                    // the reply is still cleared below.
                    if (cid == 1 && advertisingSpace.isNotEmpty()) {
                        viewModel.loadRewardVideoAdCSJ(requireActivity(), advertisingSpace)
                    } else if (cid == 2 && advertisingSpace.isNotEmpty()) {
                        viewModel.loadRewardVideoAdYLH(requireActivity(), advertisingSpace)
                    }
                }
                //结束状态
                viewModel.videoTypeLiveData.postValue(null)
            }
        }
        // Handles the reward result: shows the draw result in flopPopup, requests the native ad
        // for it and reloads the card list. The value is cleared after success or failure, while a
        // loading state is left in place.
        viewModel.videoEndLiveData.observe(viewLifecycleOwner) {
            if (it == null) return@observe
            if (it.status == Status.FAILURE) {
                toast(it.throwable?.getMsg() ?: "未知错误")
                viewModel.videoEndLiveData.postValue(null)
            }
            if (it.status != Status.SUCCESS) {
                return@observe
            }
            it.httpData?.let { data ->
                flopPopup
                    .fillData(data.data)
                    .showPopupWindow()
                viewModel.videoNoReward(3)
                // A successful reply rebuilds the banner and tabs through fillData, so counts
                // shown in the tabs are refreshed.
                viewModel.cardList()
            }
            viewModel.videoEndLiveData.postValue(null)
        }
        viewModel.videoNoRewardLiveData.observe(viewLifecycleOwner) {
            if (it == null) return@observe
            if (it.status == Status.FAILURE) {
                viewModel.videoNoRewardLiveData.postValue(null)
            }
            if (it.status != Status.SUCCESS) {
                return@observe
            }
            var cid: Int? = null
            var advertisingSpace: String? = null
            it.httpData?.data?.let { data ->
                cid = data.cid
                advertisingSpace = data.advertising_space
            }
            // The same cid choice as for the reward video, applied to the native ad. Both branches
            // end by clearing the reply.
            if (cid == 1 && !advertisingSpace.isNullOrEmpty()) {
                // `!!` is needed because Kotlin cannot smart-cast a local var that the lambda
                // above assigns, even after the isNullOrEmpty check.
                viewModel.loadNativeExpressAdCSJ(requireActivity(), advertisingSpace!!)
                viewModel.videoNoRewardLiveData.postValue(null)
                return@observe
            }
            if (cid == 2 && !advertisingSpace.isNullOrEmpty()) {
                viewModel.loadNativeExpressAdYLH(requireActivity(), advertisingSpace!!)
            }
            //结束状态
            viewModel.videoNoRewardLiveData.postValue(null)
        }
        viewModel.rewardVerifyAdLiveData.observe(viewLifecycleOwner) {
            if (!it) {
                return@observe
            }
            // The video_log_id kept from the videoType reply: that reply is cleared to null once
            // the ad starts loading, before the reward is verified. It is used once, so the verified
            // value that a new view's observer is handed again sends no second videoEnd.
            videoLogId?.let { id ->
                viewModel.videoEnd(id)
                videoLogId = null
            }
        }
        // Each non-null ad view published here is placed into flopPopup.
        viewModel.viewAdLiveData.observe(viewLifecycleOwner) {
            it?.let { adView ->
                flopPopup.fillViewAd(adView)
            }
        }
        viewModel.otherUrlLiveData.observe(viewLifecycleOwner) {
            if (it == null) return@observe
            if (it.status == Status.FAILURE) {
                toast(it.throwable?.getMsg() ?: "未知错误")
            }
            if (it.status != Status.SUCCESS) {
                return@observe
            }
            // Reset once handled, so a new view's observer does not share the old image again.
            viewModel.otherUrlLiveData.postValue(null)
            // A null or empty url stops the share with a toast; nothing is downloaded.
            it.httpData?.data?.let { data ->
                if (data.url.isNullOrEmpty()) {
                    toast("分享图片地址为空")
                    return@observe
                }
                //相对地址时补全域名
                val head =
                    if (data.url?.take(5)
                            ?.contains("http") == true || data.url?.take(5)
                            ?.contains("https") == true
                    ) ""
                    else "http://cdn.example"
                // Held by the view model, so leaving the page cancels the download.
                viewModel.dispose.add(RxHttp.get(
                    "${head}${data.url}"
                )
                    .asDownload(getDiskCacheDirectoryImage(requireContext()).path + "/share.png")
                    .subscribe({ fileOut ->
                        requireActivity().runOnUiThread {
                            // shareType is read when the download finishes, so it reflects the
                            // last popup choice made before then.
                            if (shareType == 1) {
                                wxShareImage(fileOut)
                            }
                            if (shareType == 2) {
                                qqShareImage(requireActivity(), fileOut)
                            }
                        }
                    }) { t -> toast(t.getMsg()) })
            }
        }
    }

    //填充卡片数据
    private fun fillData(data: List<CardList>) {
        requireView().findViewById<LinearLayout>(R.id.llMineCardActionGroup).visibility =
            View.VISIBLE
        // Preselects the first card and sets the buttons for its type the same way onPageSelected
        // does. The observer passes only non-empty lists, so index 0 exists.
        selectedCard = data[0]
        selectedCard?.let {
            if (it.type == 2) {   //类型2：显示换卡
                requireView().findViewById<LinearLayout>(R.id.llMineCardAction).visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.tvMineGoChange).visibility =
                    View.VISIBLE
            } else {    //正常
                requireView().findViewById<TextView>(R.id.tvMineGoChange).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.llMineCardAction).visibility =
                    View.VISIBLE
            }
        }

        val banner = requireView().findViewById<Banner<*, *>>(R.id.bvMineBanner)
        // Tied to this fragment's lifecycle, shows neighbouring cards at the sides and does not
        // auto-scroll. Passing false to setAdapter turns off infinite looping, which keeps page
        // positions equal to list indices.
        banner
            .addBannerLifecycleObserver(this)//添加生命周期观察者
            .setBannerGalleryEffect(38, 18)
            .isAutoLoop(false)
            .setAdapter(object : BannerAdapter<CardList, RecyclerViewHolder>(data) {
                override fun onCreateHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
                    return RecyclerViewHolder(
                        LayoutInflater.from(parent.context)
                            .inflate(R.layout.item_banner_card, parent, false)
                    )
                }

                override fun onBindView(
                    holder: RecyclerViewHolder,
                    data: CardList,
                    position: Int,
                    size: Int,
                ) {
                    //卡片
                    val ivBannerCardImage =
                        holder.itemView.findViewById<ImageView>(R.id.ivBannerCardImage)
                    ivBannerCardImage.loadCenterImage(
                        "${if ((data.image?.take(5)
                                ?.contains("http") == true || data.image?.take(5)
                                ?.contains("https") == true)
                        ) ""
                        else "http://cdn.example"}${data.image}"
                    )
                    // Tapping the image or the send button shares this bound card with action 4,
                    // independent of selectedCard.
                    ivBannerCardImage.setOnClickListener {
                        shareAction = 4
                        shareCard = data
                        sharePopup.showPopupWindow()
                    }
                    //赠送
                    holder.itemView.findViewById<TextView>(R.id.tvBannerCardSend)
                        .setOnClickListener {
                            shareAction = 4
                            shareCard = data
                            sharePopup.showPopupWindow()
                        }
                }

            }, false)

        //填充卡片底部信息
        val tlMineCardKindBody = requireView().findViewById<TabLayout>(R.id.tlMineCardKindBody)
        // Existing tabs are removed first because cardList is requested again after each rewarded
        // video, and every successful reply rebuilds the tabs.
        tlMineCardKindBody.removeAllTabs()
        data.forEachIndexed { index, dataResult ->
            val newTab = tlMineCardKindBody.newTab()
            val contentView = LayoutInflater.from(requireContext()).inflate(R.layout.item_card_kind, null)
            contentView.findViewById<ImageView>(R.id.ivCardKindIcon).loadRoundImage(
                "${if ((dataResult.image?.take(5)
                        ?.contains("http") == true || dataResult.image?.take(5)
                        ?.contains("https") == true)
                ) ""
                else "http://cdn.example"}${dataResult.image}", 10
            )
            contentView.findViewById<TextView>(R.id.tvCardKindTitle).text = dataResult.title
            contentView.findViewById<TextView>(R.id.tvCardKindNum).text = dataResult.num.toString()
            newTab.customView = contentView
            // The tag holds the card's list index, which matches both the tab position and the
            // banner page.
            newTab.tag = index
            tlMineCardKindBody.addTab(newTab)
        }
    }
}
