/*
 * Shows a scrollable list of goods filtered either by a category or by a search string, both read
 * from the fragment arguments, and loads pages through a fragment-scoped GoodsViewMode. Row taps
 * lead to three flows: toggling a favourite, confirming a synthesis in a popup that then opens the
 * returned URL, or requesting a reward-video ad type. After the ad type arrives, an ad is loaded
 * by provider id. A verified reward reports the video end, and its result shows a popup and
 * reloads the list. The view model's LiveData values carry state between these steps, and some are
 * reset after use so that a rebuilt view does not replay them.
 */
package com.ixronia.hunt.goods

import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.module.lemlin.base.BaseApplication
import com.module.lemlin.base.loadCropImage
import com.module.lemlin.base.loadRoundImage
import com.module.lemlin.mode.ViewModeFragment
import com.module.lemlin.rxhttp.HttpServiceResponse
import com.module.lemlin.rxhttp.Status
import com.module.lemlin.rxhttp.getCode
import com.module.lemlin.rxhttp.getMsg
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.ixronia.hunt.R
import com.ixronia.hunt.entity.Action
import com.ixronia.hunt.entity.Category
import com.ixronia.hunt.entity.Goods
import com.ixronia.hunt.entity.GoodsCollectionResponse
import com.ixronia.hunt.entity.GoodsResponse
import com.ixronia.hunt.entity.MainBean
import com.ixronia.hunt.entity.SynthesisResponse
import com.ixronia.hunt.entity.VideoEndResponse
import com.ixronia.hunt.entity.VideoTypeResponse
import com.ixronia.hunt.mine.MineConfigActivity
import com.ixronia.hunt.mode.GoodsViewMode
import com.ixronia.hunt.popup.DialogFlopPopup
import com.ixronia.hunt.popup.DialogHintPopup
import org.greenrobot.eventbus.EventBus

/**
 * The base class drives setup through viewModel, initView, initData and initViewMode, and its
 * layout comes from getLayoutResId.
 */
class GoodsHomeFragment : ViewModeFragment<GoodsViewMode>() {

    /**
     * Only the argument that the chosen newInstance factory stored is non-null; initView fills
     * these fields and initData turns each non-null one into a request filter.
     */
    private var mCategory: Category? = null
    private var mSearch: String? = null

    /**
     * The adapter's data list is the one source of rows; observers replace it, append to it or
     * mutate items in place and then rebind.
     */
    private val goodsHomeAdapter =
        object : BaseQuickAdapter<Goods, BaseViewHolder>(R.layout.item_goods_home) {

            // Only the ids registered here reach the item-child click listener set in initView.
            init {
                addChildClickViewIds(
                    R.id.tvGoodsGoHunt,
                    R.id.tvGoodsSynthesis,
                    R.id.ivGoodsCollect
                )
            }

            // Binds one Goods row; it runs again for every visible row after notifyDataSetChanged.
            override fun convert(holder: BaseViewHolder, item: Goods) {

                // With is_synthesis 0 the difference and hunt button show, with 1 only the
                // synthesis button shows, and with any other value, such as 2, all three are gone.
                holder
                    .setText(R.id.tvGoodsName, item.title)
                    .setText(R.id.tvGoodsNum, "x${item.cart_num}")
                    .setText(R.id.tvGoodsDiff, "差${item.difference}张")
                    // is_synthesis 为 0 时显示差额和去寻宝，为 1 时显示合成
                    .setGone(R.id.tvGoodsDiff, item.is_synthesis != 0)
                    .setGone(R.id.tvGoodsGoHunt, item.is_synthesis != 0)
                    .setGone(R.id.tvGoodsSynthesis, item.is_synthesis != 1)

                // 收藏状态图标
                holder.getView<ImageView>(R.id.ivGoodsCollect).apply {
                    // Only is_collection 0 gets ic_23317; any other value, including codes copied
                    // from the collection response, gets ic_23316.
                    if (item.is_collection == 0) {
                        setImageResource(R.mipmap.ic_23317)
                    } else {
                        setImageResource(R.mipmap.ic_23316)
                    }
                }

                // 加载物品
                holder.getView<ImageView>(R.id.ivGoodsIcon).apply {
                    val image = item.image
                    val isHttp = (image.take(5).contains("http")
                            || image.take(5).contains("https"))
                    val newUrl = (if (isHttp) "" else "http://images.example") + item.image
                    loadRoundImage(newUrl, 10)
                }

                // 加载卡材
                holder.getView<ImageView>(R.id.ivGoodsNumIcon).apply {
                    // The card image follows the same prefix rule as the goods image, but is
                    // loaded cropped rather than rounded.
                    val image = item.cartconfig.image
                    val isHttp = (image.take(5).contains("http")
                            || image.take(5).contains("https"))
                    val newUrl = (if (isHttp) "" else "http://images.example") + item.cartconfig.image
                    loadCropImage(newUrl)
                }
            }
        }

    /**
     * Set when the synthesis button is tapped and read later by the hint popup's confirm callback,
     * so the confirmed item is the last one tapped.
     */
    internal var mGoods: Goods? = null

    /**
     * One popup serves two flows; the type set just before showPopupWindow decides what its
     * confirm button does. Calling hintPopup inside the lambdas is fine because they only run
     * after the lazy value exists.
     */
    internal val hintPopup: DialogHintPopup by lazy {
        DialogHintPopup(requireContext(), { v, t ->
            when (t) {
                DialogHintPopup.Type.SHOW_SYNTHESIS -> {
                    mGoods?.let { goods ->
                        viewModel.indexSynthesisGoods(goods.id)
                    }
                }
                DialogHintPopup.Type.SHOW_HUNT -> {
                    EventBus.getDefault()
                        .post(MainBean<Action, Any>(0, 0, 0, Action.GO_HUNT))
                }
                else -> {
                }
            }
            // Dismissal happens after every confirm, including types with no action.
            hintPopup.dismiss()
        }, { v, t ->
            hintPopup.dismiss()
        })
    }

    /**
     * Its callback does nothing; the popup is only used to host ad views posted to viewAdLiveData.
     */
    private val flopPopup by lazy {
        DialogFlopPopup(requireContext()) {

        }
    }

    /**
     * Both buttons just close it; it only shows synthesis failures whose code is 0.
     */
    internal val errorPopup: DialogHintPopup by lazy {
        DialogHintPopup(
            requireContext(),
            { v, t -> errorPopup.dismiss() },
            { v, t -> errorPopup.dismiss() })
    }

    companion object {
        private const val EXTRA_NAME_CATEGORY = "EXTRA_NAME_CATEGORY"
        private const val EXTRA_NAME_SEARCH = "EXTRA_NAME_SEARCH"

        /**
         * Stores the category as a Serializable, so initView reads it back with getSerializable.
         */
        fun newInstance(category: Category) =
            GoodsHomeFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(EXTRA_NAME_CATEGORY, category)
                }
            }

        /**
         * A search instance gets no category, so initData filters by the search text alone.
         */
        fun newInstance(search: String) =
            GoodsHomeFragment().apply {
                arguments = Bundle().apply {
                    putString(EXTRA_NAME_SEARCH, search)
                }
            }
    }

    /**
     * Passing this as owner scopes the view model to this fragment instance, so each category or
     * search page keeps its own request state and LiveData.
     */
    override fun viewModel(): GoodsViewMode {
        return ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)
        ).get(GoodsViewMode::class.java)
    }

    override fun initView() {

        // The safe cast yields null both when the argument is absent and when it is not a
        // Category.
        mCategory = arguments?.getSerializable(EXTRA_NAME_CATEGORY) as? Category
        mSearch = arguments?.getString(EXTRA_NAME_SEARCH, null)

        requireView().findViewById<RecyclerView>(R.id.rvGoodsHomeBody).run {
            goodsHomeAdapter.apply {

                animationEnable = true
                setAnimationWithDefault(BaseQuickAdapter.AnimationType.SlideInBottom)
                // The loading view stays as the empty view until the first response replaces it
                // with an empty or error view.
                setEmptyView(createLoadingView())
            }
            adapter = goodsHomeAdapter
            // The item is looked up by adapter position at tap time, so it reflects the current
            // list.
            goodsHomeAdapter.setOnItemChildClickListener { adapter, view, position ->
                val item = goodsHomeAdapter.getItem(position)
                when (view.id) {
                    R.id.tvGoodsGoHunt -> {
                        // The request only starts the ad flow; its result arrives in
                        // videoTypeLiveData and picks the ad provider.
                        viewModel.videoType(
                            mutableMapOf(
                                "advertisement_type" to 5,
                                "luck_draw_type" to 1
                            )
                        )
                    }

                    R.id.tvGoodsSynthesis -> {
                        // Must be stored before the popup shows, since confirming reads mGoods
                        // rather than the tapped item.
                        mGoods = item
                        hintPopup.setType(DialogHintPopup.Type.SHOW_SYNTHESIS)
                            .setText(
                                "温馨提示",
                                "合成该商品需要消耗${item.cart_num}张“${item.ctitle}”，合成概率为${item.actual_probability}%\n确认合成吗？",
                                "立即合成",
                                "知道了"
                            )
                            .showPopupWindow()
                    }

                    R.id.ivGoodsCollect -> {
                        // The server result arrives in goodsCollectionLiveData, which updates only
                        // the matching row.
                        viewModel.indexAddGoodsCollection(item.id)
                    }
                }
            }
        }

        requireView().findViewById<MaterialHeader>(R.id.mSmartRefreshHeader)
            .setColorSchemeResources(R.color.colorMain)
        // Load more stays off until a response brings a full page.
        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)
            .setEnableLoadMore(false)
        // Refresh calls indexGetGoods without an argument, while load more passes true to ask for
        // the next page.
        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)
            .setOnRefreshListener { viewModel.indexGetGoods() }
        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)
            .setOnLoadMoreListener { viewModel.indexGetGoods(true) }
    }

    /**
     * Each non-null filter triggers its own request. After a reward, the videoEnd observer calls
     * this again to reload the list with the same filters.
     */
    override fun initData() {
        mCategory?.let { category ->
            viewModel.mGoodsRequest.category_id = category.id
            viewModel.indexGetGoods()
        }

        mSearch?.let { search ->
            viewModel.mGoodsRequest.search = search
            viewModel.indexGetGoods()
        }
    }

    override fun initViewMode() {
        /**
         * 服务器返回的列表
         */
        viewModel.goodsLiveData.observe(viewLifecycleOwner, object : Observer<HttpServiceResponse<GoodsResponse>> {
            override fun onChanged(response: HttpServiceResponse<GoodsResponse>) {
                when (response.status) {
                    // Both refresh and load-more are finished as failed because the fragment
                    // cannot tell which one was running; the error text goes into the empty view.
                    Status.FAILURE -> {
                        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)
                            .finishLoadMore(false)
                        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)
                            .finishRefresh(false)
                        goodsHomeAdapter.setEmptyView(createEmptyView(response.throwable?.getMsg()))
                    }
                }
                // Any status other than SUCCESS stops here, so FAILURE and in-progress states
                // never touch the list.
                if (response.status != Status.SUCCESS) return

                requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)
                    .finishLoadMore()
                requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)
                    .finishRefresh()

                response.httpData?.let { httpData ->
                    if (httpData.data.isEmpty()) {
                        goodsHomeAdapter.setEmptyView(createEmptyView())
                    }
                    // The loadMore flag decides append versus replace, so a refresh discards
                    // earlier pages.
                    if (httpData.loadMore) {
                        goodsHomeAdapter.addData(httpData.data)
                    } else {
                        goodsHomeAdapter.setNewInstance(httpData.data.toMutableList())
                    }
                    // With limit 10, a page of 7 rows shows the "no more data" footer and turns
                    // load more off, while a page of 10 removes the footer and turns it on again.
                    if (httpData.data.size < viewModel.mGoodsRequest.limit) {
                        goodsHomeAdapter.setFooterView(createFooterView())
                        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)
                            .setEnableLoadMore(false)
                    } else {
                        goodsHomeAdapter.removeAllFooterView()
                        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)
                            .setEnableLoadMore(true)
                    }
                }
            }
        })

        viewModel.goodsCollectionLiveData.observe(viewLifecycleOwner, object :
            Observer<HttpServiceResponse<GoodsCollectionResponse>> {
            override fun onChanged(response: HttpServiceResponse<GoodsCollectionResponse>) {
                when (response.status) {
                    Status.FAILURE -> {
                        toast(response.throwable?.getMsg() ?: "未知错误")
                    }
                }
                if (response.status != Status.SUCCESS) return

                response.httpData?.let { httpData ->
                    if (httpData.data.code == 1) {
                        toast("收藏成功")
                    } else {
                        toast("取消收藏")
                    }
                    // Matching uses goodsId from the response, so the right row updates even if
                    // the list changed meanwhile; the full rebind then redraws the icon.
                    goodsHomeAdapter.data
                        .firstOrNull { it.id == httpData.goodsId }
                        ?.apply {
                            is_collection = httpData.data.code
                        }
                    goodsHomeAdapter.notifyDataSetChanged()
                }
            }
        })

        viewModel.synthesisLiveData.observe(viewLifecycleOwner, object : Observer<HttpServiceResponse<SynthesisResponse>> {
            override fun onChanged(response: HttpServiceResponse<SynthesisResponse>) {
                when (response.status) {
                    Status.FAILURE -> {
                        val msg = response.throwable?.getMsg() ?: "未知错误"
                        // Code 0 gets a blocking popup with only the confirm button; other codes
                        // get a short toast.
                        if (response.throwable?.getCode() == 0) {
                            errorPopup.setText("提示", msg, "确定", "取消")
                                .setGoneTextCancel(true)
                                .showPopupWindow()
                        } else {
                            toast(msg)
                        }
                    }
                }
                if (response.status != Status.SUCCESS) return

                // A successful synthesis opens the returned URL in MineConfigActivity with no
                // title.
                response.httpData?.data?.let { data ->
                    MineConfigActivity.openUrl(requireActivity(), null, data.url)
                }
            }
        })

        viewModel.videoTypeLiveData.observe(viewLifecycleOwner, object : Observer<HttpServiceResponse<VideoTypeResponse>> {
            override fun onChanged(response: HttpServiceResponse<VideoTypeResponse>?) {
                // Null arrives when the rewardVerify observer clears the value after use.
                if (response == null) return
                when (response.status) {
                    Status.FAILURE -> {
                        val msg = response.throwable?.getMsg() ?: "未知错误"
                        toast(msg)
                    }
                }
                if (response.status != Status.SUCCESS) return

                response.httpData?.data?.let { data ->
                    val cid = data.cid
                    // A null ad slot is reported to the user; an empty one is silently skipped
                    // below.
                    val advertisingSpace = response.httpData?.data?.advertising_space
                    if (advertisingSpace == null) {
                        toast("广告位ID为空")
                    } else {
                        // cid 1 loads the CSJ reward video and cid 2 the YLH one; any other cid,
                        // for example 3, loads nothing.
                        if (cid == 1 && advertisingSpace.isNotEmpty()) {
                            viewModel.loadRewardVideoAdCSJ(
                                requireActivity(),
                                advertisingSpace
                            )
                        } else if (cid == 2 && advertisingSpace.isNotEmpty()) {
                            viewModel.loadRewardVideoAdYLH(
                                requireActivity(),
                                advertisingSpace
                            )
                        }
                    }
                }
            }
        })

        viewModel.videoEndLiveData.observe(viewLifecycleOwner, object : Observer<HttpServiceResponse<VideoEndResponse>> {
            override fun onChanged(response: HttpServiceResponse<VideoEndResponse>?) {
                // Null arrives after this observer resets the value at the end of a run.
                if (response == null) return
                when (response.status) {
                    Status.FAILURE -> {
                        val msg = response.throwable?.getMsg() ?: "未知错误"
                        toast(msg)
                    }
                }
                if (response.status != Status.SUCCESS) return

                response.httpData?.let { httpData ->
                    hintPopup.setType(DialogHintPopup.Type.SHOW_HUNT)
                        .setText("温馨提示", "恭喜您获得" + httpData.data.text, "去寻宝", "知道了")
                        .showPopupWindow()

                    /**
                     * 刷新商品列表
                     */
                    initData()
                }
                // Handled once: a new view's observer is not handed this result again.
                viewModel.videoEndLiveData.value = null
            }
        })

        viewModel.rewardVerifyAdLiveData.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(rewardVerify: Boolean) {
                // Only a true value continues, and the value is set back to false once used.
                if (!rewardVerify) return
                /**
                 * 上报视频播放结束
                 */
                viewModel.videoTypeLiveData.value?.httpData?.data?.let { data ->
                    viewModel.videoEnd(data.video_log_id)
                    // Used once: a new view's observers load no ad and report no reward again.
                    viewModel.rewardVerifyAdLiveData.value = false
                    viewModel.videoTypeLiveData.value = null
                }
            }
        })

        // Each non-null ad view is handed to the flop popup; null values are ignored.
        viewModel.viewAdLiveData.observe(viewLifecycleOwner,object :Observer<View?> {
            override fun onChanged(view: View?) {
                //广告位

                if(view != null){
                    flopPopup.fillViewAd(view)
                }
            }
        })

    }

    //初始化加载
    private fun createLoadingView(): View = layoutInflater.inflate(R.layout.dialog_load_style_2, null)

    //空数据或加载失败
    private fun createEmptyView(message: String? = null): View {
        // Without a message the layout's own text stays; with one, for example a failure reason,
        // it replaces tvEmptyMessage.
        return layoutInflater.inflate(R.layout.view_empty_error, null).apply {
            message?.let {
                findViewById<TextView>(R.id.tvEmptyMessage).run {
                    text = it
                }
            }
        }
    }

    /**
     * Built in code as a 30dp-high, full-width bold label that marks the last page.
     */
    private fun createFooterView(): View {
        return TextView(requireContext()).apply {
            layoutParams =
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ConvertUtils.dp2px(30F))
            gravity = Gravity.CENTER
            textSize = 13F
            text = "没有更多数据"
            setTypeface(null, Typeface.BOLD)
            setTextColor(ColorUtils.getColor(R.color.FF_8587AA))
        }
    }

    /**
     * The layout must contain the RecyclerView, MaterialHeader and SmartRefreshLayout ids that
     * initView and the observers look up.
     */
    override fun getLayoutResId(): Int = R.layout.fragment_goods_home
}
