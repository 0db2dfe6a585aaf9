/*
 * Shows a swipeable gallery of cards and lets the user exchange the card passed in as an argument
 * for the card chosen in the gallery. The card list comes from an activity-scoped view model, and
 * cards whose type is 2 are filtered out. The filtered list fills both a banner and a row of tabs,
 * and the two are kept on the same index in both directions. Tapping the convert button opens a
 * confirmation popup, and confirming calls the view model's exchange. Its result arrives in
 * baseLiveData, which closes the popup, shows a toast and is reset to null.
 */
package com.ixronia.hunt.mine

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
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
import com.ixronia.hunt.R
import com.ixronia.hunt.entity.CardList
import com.ixronia.hunt.mode.CardViewMode
import com.ixronia.hunt.popup.DialogTurnPopup
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.listener.OnPageChangeListener

class CardChangeFragment : ViewModeFragment<CardViewMode>() {

    companion object {
        private const val EXTRA_NAME_CARD = "EXTRA_NAME_CARD"

        /**
         * The card passed here is the one to be given up. It is stored as a Serializable argument
         * and read back both when the button is tapped and when the exchange is confirmed.
         */
        fun newInstance(cardList: CardList): CardChangeFragment {
            val args = Bundle()
            args.putSerializable(EXTRA_NAME_CARD, cardList)
            val fragment = CardChangeFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Scoping the view model to the hosting activity lets this fragment share the card list and
     * exchange state with anything else in that activity using CardViewMode.
     */
    override fun viewModel(): CardViewMode = ViewModelProvider(
        this.requireActivity(),
        ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)
    ).get(CardViewMode::class.java)

    override fun getLayoutResId(): Int = R.layout.fragment_card_change

    /**
     * Built lazily so that requireContext is only called once the fragment is attached. The first
     * callback confirms the exchange and the second just dismisses the popup.
     */
    private val turnPopup: DialogTurnPopup by lazy {
        DialogTurnPopup(requireContext(), {
            val oldCard = arguments?.getSerializable(EXTRA_NAME_CARD) as? CardList
            if (null != oldCard) {
                // The same type filter as in the list observer must be applied here, or the
                // banner's currentItem would point at a different card than the one shown.
                val cardList =
                    viewModel.cardListLiveData.value?.httpData?.data?.filter { it.type != 2 }
                val newCard = cardList?.get(requireView().findViewById<Banner<*, *>>(R.id.bvMineBanner).currentItem)
                if (null != newCard) {
                    viewModel.cardExchange(oldCard.id,newCard.id)
                }
            }
        }, {
            turnPopup.dismiss()
        })
    }

    override fun initView() {
        // The banner takes 3.8/5.8 of the height left after a 45dp bar and the status bar, capped
        // at 360dp. For example, 1160px available gives 1160 / 5.8 × 3.8 = 760px, which is used as
        // is unless 360dp converts to fewer pixels.
        val availableHeight = ScreenUtils.getAppScreenHeight() - ConvertUtils.dp2px(45f) - BarUtils.getStatusBarHeight()
        val bannerHeight = (availableHeight / 5.8 * 3.8).toInt()
        val bannerLayoutParams = requireView().findViewById<Banner<*, *>>(R.id.bvMineBanner).layoutParams
        if(bannerHeight > ConvertUtils.dp2px(360f)){
            bannerLayoutParams.height = ConvertUtils.dp2px(360f)
        } else {
            bannerLayoutParams.height = bannerHeight
        }

        requireView().findViewById<Banner<*, *>>(R.id.bvMineBanner).addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Swiping the banner selects the tab at the same index, so the tab row follows the
            // visible card.
            override fun onPageSelected(position: Int) {
                requireView().findViewById<TabLayout>(R.id.tlMineCardKindBody).apply {
                    getTabAt(position)?.select()
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })
        requireView().findViewById<TabLayout>(R.id.tlMineCardKindBody).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Picking a tab moves the banner to that index. A null tab falls back to the first
            // card.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                requireView().findViewById<Banner<*, *>>(R.id.bvMineBanner).apply {
                    currentItem = tab?.position ?: 0
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }
        })


        // Nothing happens if there is no card argument or the list has not loaded yet. Otherwise
        // the popup is filled with both cards' titles and images before it is shown.
        requireView().findViewById<TextView>(R.id.tvMineCardImmediately).setOnClickListener {
            val oldCard = arguments?.getSerializable(EXTRA_NAME_CARD) as? CardList
            if (null != oldCard) {
                val cardList =
                    viewModel.cardListLiveData.value?.httpData?.data?.filter { it.type != 2 }
                val newCard = cardList?.get(requireView().findViewById<Banner<*, *>>(R.id.bvMineBanner).currentItem)
                if (null != newCard) {

                    turnPopup.setData("提示", "确认将${oldCard.title}转换成${newCard.title}吗？", "立即转换", "取消", oldCard.image, newCard.image)
                        .showPopupWindow()
                }
            }
        }

    }

    override fun initViewMode() {

        // Only successful loads rebuild the gallery, so loading and failure states leave the
        // current banner and tabs untouched.
        viewModel.cardListLiveData.observe(this, Observer {
            if (it.status != Status.SUCCESS) return@Observer
            it.httpData?.data?.filter { card -> card.type != 2 }?.let { cardDataList -> fillData(cardDataList.toMutableList()) }
        })
        // Failure and success both close the popup and post null. Null values are ignored at the
        // top, so a reset value does not show the toast again. On failure the status is not
        // SUCCESS, so the method returns before the success toast.
        viewModel.baseLiveData.observe(this, Observer {
            if (null == it) return@Observer
            if (it.status == Status.FAILURE) {
                turnPopup.dismiss()
                val msg = it.throwable?.getMsg() ?: "未知错误"
                toast(msg)
                viewModel.baseLiveData.postValue(null)
            }
            if (it.status != Status.SUCCESS) return@Observer
            toast("转换成功！")
            turnPopup.dismiss()
            viewModel.baseLiveData.postValue(null)
        })
    }

    /**
     * Rebuilds the banner adapter and the tabs from the same list, so tab index i and banner page
     * i always refer to the same card. Passing false to setAdapter turns off infinite looping,
     * which keeps currentItem equal to the list index.
     */
    @SuppressLint("InflateParams")
    private fun fillData(cardList: MutableList<CardList>) {

        requireView().findViewById<Banner<*, *>>(R.id.bvMineBanner)
            .addBannerLifecycleObserver(this)
            .setBannerGalleryEffect(38, 18)
            .isAutoLoop(false)
            .setAdapter(object : BannerAdapter<CardList, RecyclerViewHolder>(cardList) {
                override fun onBindView(
                    holder: RecyclerViewHolder,
                    data: CardList,
                    position: Int,
                    size: Int
                ) {
                    // relative image paths get the server host prepended
                    holder.itemView.findViewById<ImageView>(R.id.ivBannerCardImage).loadCenterImage((if (data.image.take(5).contains("http") || data.image.take(5).contains("https")) "" else "http://cdn.example") + data.image)

                }

                override fun onCreateHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
                    return RecyclerViewHolder(
                        LayoutInflater.from(parent.context).inflate(R.layout.item_banner_card_2, parent, false)
                    )
                }

            }, false)
        requireView().findViewById<TabLayout>(R.id.tlMineCardKindBody).apply {

            // Old tabs are cleared first, so a repeated list emission replaces the tabs instead of
            // appending duplicates.
            removeAllTabs()
            cardList.forEachIndexed { index, cardData ->
                val tab = newTab()
                val tabView = LayoutInflater.from(requireContext()).inflate(R.layout.item_card_kind, null)
                // An image value whose first five characters contain "http" is used as is. Any
                // other value, such as "/card.png", gets the fixed host prefix, as in the banner
                // binding.
                tabView.findViewById<ImageView>(R.id.ivCardKindIcon).loadRoundImage(
                    (if (cardData.image.take(5).contains("http") || cardData.image.take(5).contains("https")) "" else "http://cdn.example") + cardData.image,
                    10
                )
                tabView.findViewById<TextView>(R.id.tvCardKindTitle).text = cardData.title
                tabView.findViewById<TextView>(R.id.tvCardKindNum).text = cardData.num.toString()
                tab.customView = tabView
                // The tag keeps the card's list index on the tab.
                tab.tag = index
                addTab(tab)
            }
        }
    }
}
