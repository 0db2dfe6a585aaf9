/*
 * Builds the home screen from three server lists: rotating search words at the top, a rotating
 * notice strip, and category tabs that each get a goods page in a ViewPager. initData and
 * onRefreshLoad start the same three view-model requests, and the observers registered in
 * initViewMode pick up the results. Only SUCCESS responses with non-null data change the screen.
 * The tab strip and the pager are kept in step by two listeners, each forwarding a selection to
 * the other. The search adapter is attached in initView with a placeholder entry, while the notice
 * adapter is attached only when the first notice list arrives.
 */
package com.ixronia.hunt.main

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ColorUtils
import com.google.android.material.tabs.TabLayout
import com.module.lemlin.base.BaseApplication
import com.module.lemlin.base.RecyclerViewHolder
import com.module.lemlin.base.loadCropImage
import com.module.lemlin.mode.ViewModeFragment
import com.module.lemlin.rxhttp.HttpServiceResponse
import com.module.lemlin.rxhttp.Status
import com.module.lemlin.rxhttp.getMsg
import com.ixronia.hunt.R
import com.ixronia.hunt.app.AppConstance
import com.ixronia.hunt.entity.Category
import com.ixronia.hunt.entity.CategoryResponse
import com.ixronia.hunt.entity.Notice
import com.ixronia.hunt.entity.NoticeResponse
import com.ixronia.hunt.entity.Search
import com.ixronia.hunt.entity.SearchResponse
import com.ixronia.hunt.goods.GoodsHomeFragment
import com.ixronia.hunt.mode.GoodsViewMode
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerAdapter

class MainHomeFragment : ViewModeFragment<GoodsViewMode>() {

    /**
     * Starts with one placeholder entry so the search banner has something to show before the real
     * words load.
     */
    private val searchAdapter = object : BannerAdapter<Search, RecyclerViewHolder>(mutableListOf(Search(0, "输入关键字搜索"))) {

        // Each search word is a plain full-size TextView built in code, with no layout inflated;
        // the text size is in sp and the colour comes from resources.
        override fun onCreateHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
            val textView = TextView(parent.context)
            textView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            textView.gravity = Gravity.CENTER_VERTICAL
            textView.textSize = 13f
            textView.setTextColor(ColorUtils.getColor(R.color.FF_5B6783))
            return RecyclerViewHolder(
                textView
            )
        }

        // A null data item sets the text to null, which leaves the row blank.
        override fun onBindView(holder: RecyclerViewHolder?, data: Search?, position: Int, size: Int) {
            (holder?.itemView as? TextView)?.text = data?.title
        }
    }

    /**
     * Starts empty and is handed to the notice banner only on the first successful notice
     * response.
     */
    private val noticeAdapter = object : BannerAdapter<Notice, RecyclerViewHolder>(
        mutableListOf()
    ) {
        // Inflates without attaching to the parent, because the banner adds the item view itself.
        override fun onCreateHolder(parent: ViewGroup?, viewType: Int): RecyclerViewHolder {
            return RecyclerViewHolder(
                LayoutInflater.from(parent!!.context).inflate(
                    R.layout.item_home_notice, parent, false
                )
            )
        }

        override fun onBindView(
            holder: RecyclerViewHolder?,
            data: Notice,
            position: Int,
            size: Int
        ) {
            // Relative image paths get the image host prepended
            val isHttp = data.image.take(5).contains("http")
                    || data.image.take(5).contains("https")
            holder?.itemView?.findViewById<TextView>(R.id.tvNoticeTitle)?.text =
                data.title
            holder?.itemView?.findViewById<ImageView>(R.id.tvNoticeIcon)
                ?.loadCropImage("${if (isHttp) "" else AppConstance.URL_IMAGE}${data.image}")
        }
    }

    companion object {

        fun newInstance(): MainHomeFragment {
            return MainHomeFragment()
        }
    }

    /**
     * The view model is scoped to this fragment and created through an application-based factory,
     * so it outlives a configuration change of this screen.
     */
    override fun viewModel(): GoodsViewMode {
        return ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)
        )[GoodsViewMode::class.java]
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_main_home
    }

    override fun initView() {
        // Adds top margin equal to the status bar height so the bar is not drawn under the status
        // bar.
        BarUtils.addMarginTopEqualStatusBarHeight(requireView().findViewById<LinearLayout>(R.id.llMainHomeBar))
        requireView().findViewById<TabLayout>(R.id.tlMainHomeLabelBody).addOnTabSelectedListener(
            object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab?) {
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                }

                // Moves the pager to the chosen tab; a null tab falls back to page 0.
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    requireView().findViewById<ViewPager>(R.id.vpMainHomeBody).apply {
                        currentItem = tab?.position ?: 0
                    }
                }
            })
        requireView().findViewById<ViewPager>(R.id.vpMainHomeBody).addOnPageChangeListener(
            object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {

                }

                // Moves the tab to match a swiped page. Selecting a tab that is already selected
                // reports a reselection, which is ignored, so the two listeners do not loop.
                override fun onPageSelected(position: Int) {
                    requireView().findViewById<TabLayout>(R.id.tlMainHomeLabelBody).apply {
                        this.getTabAt(position)?.select()
                    }
                }
            })
        // The whole search banner acts as one button, whatever word is showing, and opens the
        // search screen. Its adapter is attached at once, so the placeholder prompt shows until
        // the search words arrive.
        requireView().findViewById<Banner<Search, BannerAdapter<Search, RecyclerViewHolder>>>(R.id.bvMainHomeSearch)
            .setUserInputEnabled(false).setAdapter(searchAdapter)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    MainSearchActivity.open(requireActivity())
                }

            })

    }

    /**
     * Starts all three requests; nothing here waits for them, since results arrive through the
     * observers set up in initViewMode.
     */
    override fun initData() {
        viewModel.indexGetSearchWords()
        viewModel.indexGetNotice()
        viewModel.indexGetCategory()
    }

    /**
     * A refresh repeats the same three requests after the base refresh handling, so the tabs,
     * pager and banners are rebuilt from fresh data.
     */
    override fun onRefreshLoad() {
        super.onRefreshLoad()
        viewModel.indexGetSearchWords()
        viewModel.indexGetNotice()
        viewModel.indexGetCategory()
    }

    override fun initViewMode() {
        // The observers are tied to the view's lifecycle, so they stop before the view is
        // destroyed and the requireView calls inside them have a view to find.
        viewModel.categoryLiveData.observe(viewLifecycleOwner, object :
            Observer<HttpServiceResponse<CategoryResponse>> {
            override fun onChanged(response: HttpServiceResponse<CategoryResponse>?) {
                response!!.apply {
                    // Only category failures show a toast; a failure with no throwable message
                    // falls back to a fixed text. Notice and search failures are dropped silently.
                    if (status == Status.FAILURE) {
                        toast(throwable?.getMsg() ?: "未知错误")
                    }
                    if (status != Status.SUCCESS) return
                    httpData?.data?.apply {
                        fillDataCategory(this)
                    }
                }
            }
        })
        viewModel.noticeLiveData.observe(viewLifecycleOwner, object :
            Observer<HttpServiceResponse<NoticeResponse>> {
            override fun onChanged(response: HttpServiceResponse<NoticeResponse>?) {
                response!!.apply {
                    if (status != Status.SUCCESS) return
                    httpData?.data?.apply {
                        val bannerView = requireView().findViewById<Banner<Notice, *>>(R.id.bvMainHomeNotice)
                        // The first successful list attaches the adapter with its data; later
                        // lists only replace the adapter's data.
                        if (bannerView.adapter == null) {
                            requireView().findViewById<Banner<Notice, *>>(R.id.bvMainHomeNotice)
                                .setUserInputEnabled(false)
                                .setAdapter(noticeAdapter.also {
                                    it.setDatas(this)
                                })
                        } else {
                            noticeAdapter.setDatas(this)
                        }
                    }
                }
            }
        })
        viewModel.searchLiveData.observe(viewLifecycleOwner, object :
            Observer<HttpServiceResponse<SearchResponse>> {
            override fun onChanged(response: HttpServiceResponse<SearchResponse>?) {
                response!!.apply {
                    if (status != Status.SUCCESS) return
                    httpData?.data?.apply {
                        val bannerView = requireView().findViewById<Banner<Search, *>>(R.id.bvMainHomeSearch)
                        // initView has already attached searchAdapter, so this normally takes the
                        // else branch and replaces the placeholder with the loaded words.
                        if (bannerView.adapter == null) {
                            requireView().findViewById<Banner<Search, *>>(R.id.bvMainHomeSearch)
                                .setUserInputEnabled(false)
                                .setAdapter(searchAdapter.also {
                                    it.setDatas(this)
                                })
                        } else {
                            searchAdapter.setDatas(this)
                        }
                    }
                }
            }
        })
    }

    /**
     * Rebuilds the tab strip and the pager from scratch for each category list. Tab n and page n
     * both come from category[n], so they stay in order. The pager adapter holds this list, so a
     * later response installs a new adapter rather than changing this one.
     */
    private fun fillDataCategory(category: List<Category>) {
        requireView().findViewById<TabLayout>(R.id.tlMainHomeLabelBody).apply {
            removeAllTabs()
            category.forEachIndexed { index, label ->
                val labelView = this.newTab()
                val customView =
                    LayoutInflater.from(requireContext()).inflate(R.layout.item_goods_label, null)
                customView.findViewById<TextView>(R.id.tvGoodsLabelName).apply {
                    text = label.name
                }
                // Relative image paths get the image host prepended
                val isHttp = label.image.take(5).contains("http")
                        || label.image.take(5).contains("https")
                customView.findViewById<ImageView>(R.id.ivGoodsLabelIcon).apply {
                    this.loadCropImage("${if (isHttp) "" else AppConstance.URL_IMAGE}${label.image}")
                }
                labelView.customView = customView
                labelView.tag = index
                this.addTab(labelView)
            }
        }

        requireView().findViewById<ViewPager>(R.id.vpMainHomeBody).apply {
            // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible goods page is resumed.
            // Using the child fragment manager ties the pages to this fragment's lifecycle.
            this.adapter = object : FragmentStatePagerAdapter(
                this@MainHomeFragment.childFragmentManager,
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
            ) {
                override fun getItem(position: Int): Fragment {
                    return GoodsHomeFragment.newInstance(category[position])
                }

                override fun getCount(): Int {
                    return category.size
                }

                override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {

                }
            }
        }
        // An empty list leaves no tabs and a pager with zero pages, so there is nothing to select.
        if (category.isNotEmpty()) {
            requireView().findViewById<TabLayout>(R.id.tlMainHomeLabelBody).apply {
                this.getTabAt(0)?.select()
            }
        }
    }
}
