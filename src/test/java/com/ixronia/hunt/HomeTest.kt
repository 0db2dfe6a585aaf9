/*
 * Drives the home tab, its per-category goods pages and the search screen through Robolectric
 * against BackendServer, and checks GoodsViewMode paging directly. Each UI test launches an
 * activity with the guide flag set, then polls with waitFor until network-driven views settle
 * before asserting. The helpers reach private adapters and flags by field name through prop. Tests
 * that depend on earlier server calls, such as collecting or synthesis, first arrange that state
 * and then refresh the page so the adapter reloads it.
 */
package com.ixronia.hunt

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import backend.BackendServer
import com.blankj.utilcode.util.SPStaticUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.tabs.TabLayout
import com.ixronia.hunt.entity.*
import com.ixronia.hunt.goods.GoodsHomeFragment
import com.ixronia.hunt.main.*
import com.ixronia.hunt.mine.MineConfigActivity
import com.ixronia.hunt.mode.GoodsViewMode
import com.module.lemlin.rxhttp.HttpServiceResponse
import com.module.lemlin.rxhttp.Status
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.youth.banner.Banner
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import rxhttp.RxHttp


class HomeTest : AppTest() {

    /**
     * Set by home() so that later asserts can read the activities started from the main screen.
     */
    private lateinit var main: MainActivity

    private fun home(): MainHomeFragment {
        // Setting KEY_NAME_GUIDE before launch skips the first-run guide popup, which MainTest
        // shows when the flag is false.
        SPStaticUtils.put("KEY_NAME_GUIDE", true)
        main = launch()
        // single() fails if the main activity hosts zero or several home fragments.
        return main.supportFragmentManager.fragments.filterIsInstance<MainHomeFragment>().single()
    }

    /** The goods page of category [id], once its list has loaded. */
    private fun page(h: MainHomeFragment, id: Int): GoodsHomeFragment {
        var f: GoodsHomeFragment? = null
        waitFor {
            // The pager can hold several goods pages at once, so the wanted page is picked by its
            // mCategory id; a null category never matches.
            f = h.childFragmentManager.fragments.filterIsInstance<GoodsHomeFragment>().firstOrNull { prop<Category?>(it, "mCategory")?.id == id }
            // Both categories used here load four goods, so a size of 4 means the first load has
            // landed, not merely that the fragment exists.
            f?.let { goods(it).data.size == 4 } == true
        }
        // f is non-null here because the wait only ends once f was found.
        return f!!
    }

    private fun goods(f: GoodsHomeFragment): BaseQuickAdapter<Goods, *> = prop(f, "goodsHomeAdapter")

    /**
     * Throws unless the row at pos has been laid out, so callers only tap rows already on screen,
     * such as position 0.
     */
    private fun tap(f: GoodsHomeFragment, pos: Int, id: Int) =
        click(f.requireView().findViewById<RecyclerView>(R.id.rvGoodsHomeBody).findViewHolderForAdapterPosition(pos)!!.itemView, id)

    /**
     * Reads SmartRefreshLayout's private mEnableLoadMore flag, which the page switches off once
     * the last page is in.
     */
    private fun loadMoreOn(f: GoodsHomeFragment): Boolean = prop(f.requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout), "mEnableLoadMore")

    /** Job 10: search-word and notice banners, category tabs each with its goods page; the search banner opens search. */
    @Test
    fun homeShowsBannersAndCategoryPages() {
        val h = home()
        val v = h.requireView()
        val search = v.findViewById<Banner<*, *>>(R.id.bvMainHomeSearch)
        val notice = v.findViewById<Banner<*, *>>(R.id.bvMainHomeNotice)
        // realCount counts data items rather than the looping copies the banner adds, so 6 and 2
        // are the served search words and notices.
        waitFor { search.adapter?.realCount == 6 && notice.adapter?.realCount == 2 }
        assertEquals("和田玉吊坠", (search.adapter.getData(0) as Search).title)
        // The response is set straight on the LiveData without HTTP, and idle() lets the observer
        // render it; the test only requires that rendering throws nothing.
        h.viewModel.noticeLiveData.value = HttpServiceResponse<NoticeResponse>().apply { // a notice without an image
            status = Status.SUCCESS
            httpData = NoticeResponse(listOf(Notice(9, "无图", "")))
        }
        idle()
        val tabs = v.findViewById<TabLayout>(R.id.tlMainHomeLabelBody)
        assertEquals(listOf("玉石", "字画", "瓷器"), (0..2).map { tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tvGoodsLabelName).text })
        assertEquals("和田玉吊坠", goods(page(h, 1)).data[0].title)
        // Selecting the second tab must move the pager to item 1, which hosts category 2's page.
        tabs.getTabAt(1)!!.select()
        assertEquals(1, v.findViewById<ViewPager>(R.id.vpMainHomeBody).currentItem)
        assertEquals("山水画卷", goods(page(h, 2)).data[0].title)
        search.performClick()
        assertEquals(MainSearchActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    /** Job 11: refresh and load-more pages, collect/uncollect, "go hunt" video reward leading to the hunt tab, shown once. */
    @Test
    fun goodsPagePagesCollectsAndHunts() {
        val f = page(home(), 1)
        val a = goods(f)
        // With the default limit the first load already holds all four goods, so load-more stays
        // off and the page shows its single footer.
        assertFalse(loadMoreOn(f))
        assertEquals(1, a.footerLayoutCount)
        // Lowering the limit to 3 splits the four goods into pages of 3 and 1, and the refresh
        // below starts over from page 1.
        f.viewModel.mGoodsRequest.limit = 3
        val srl = f.requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)
        srl.autoRefresh()
        // A full page of 3 turns load-more on and removes the footer.
        waitFor { a.data.size == 3 && loadMoreOn(f) }
        assertEquals(0, a.footerLayoutCount)
        waitFor { srl.autoLoadMore() } // once the refresh has settled
        // The second page adds only id 4, fewer than the limit, so load-more switches off again.
        waitFor { a.data.size == 4 }
        assertEquals(listOf(1, 2, 3, 4), a.data.map { it.id })
        assertFalse(loadMoreOn(f))
        // Each tap toggles the state the previous tap left, so c = 1 expects the collected state
        // and its toast, then c = 0 the uncollected one.
        for (c in listOf(1, 0)) {
            tap(f, 0, R.id.ivGoodsCollect)
            waitFor { a.data[0].is_collection == c }
            assertEquals(if (c == 1) "收藏成功" else "取消收藏", toast())
        }
        // Go hunt runs the reward video and then shows hintPopup with the earned ordinary chance.
        tap(f, 0, R.id.tvGoodsGoHunt)
        waitFor { f.hintPopup.isShowing }
        val p = f.hintPopup.contentView
        assertEquals("恭喜您获得普通寻宝次数x1", p.findViewById<TextView>(R.id.tvDialogHintMessage).text.toString())
        click(p, R.id.tvDialogHintConfirm)
        // Confirming switches the main tab row to position 1, the hunt tab.
        waitFor { main.findViewById<TabLayout>(R.id.tab_view_main).selectedTabPosition == 1 }
        // a new view is handed neither the reward popup nor the verified video again
        f.requireFragmentManager().beginTransaction().detach(f).commitNow()
        f.requireFragmentManager().beginTransaction().attach(f).commitNow()
        // Four seconds leaves room for any delayed popup or reward report that the rebuilt view
        // might repeat.
        idle(4000)
        assertFalse(f.hintPopup.isShowing)
        assertTrue(toast() != "奖励已领取")
    }

    /** Job 11: synthesis confirm opens the order url in MineConfigActivity; a code 0 failure shows in a dialog. */
    @Test
    fun synthesisOpensOrderAndCode0ShowsDialog() {
        val f = page(home(), 1)
        // cards come from ordinary chests, each chance won by a video (arranged over HTTP)
        fun <T : Any> call(path: String, type: Class<T>, vararg p: Pair<String, Any>) =
            RxHttp.postForm(path).apply { p.forEach { add(it.first, it.second) } }.asClass(type).blockingFirst()
        var n = 0
        // Each round asks for a video of type 5, ends it and opens an ordinary chest; rounds
        // repeat until a category 1 good has is_synthesis = 1, for at most 60 rounds.
        do {
            val t = call("/api/video/video_type", VideoTypeResponse::class.java, "advertisement_type" to 5, "luck_draw_type" to 1)
            call("/api/video/end_video", VideoEndResponse::class.java, "video_log_id" to t.data.video_log_id)
            call("/api/luck_draw/ordinary_chest", LuckyGiftResponse::class.java)
        } while (call("/api/index/get_goods", GoodsResponse::class.java, "category_id" to 1).data.none { it.is_synthesis == 1 } && ++n < 60)
        val a = goods(f)
        // The page loaded before the cards existed, so a refresh is needed to see the
        // synthesizable good.
        f.requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).autoRefresh()
        waitFor { a.data.any { it.is_synthesis == 1 } }
        val pos = a.data.indexOfFirst { it.is_synthesis == 1 }
        // First pass: confirm must open MineConfigActivity with an order url. Second pass:
        // confirming the same synthesis again must end in errorPopup instead of a new activity.
        for (second in listOf(false, true)) {
            tap(f, pos, R.id.tvGoodsSynthesis)
            assertTrue(f.hintPopup.isShowing)
            click(f.hintPopup.contentView, R.id.tvDialogHintConfirm)
            if (second) break
            var next: android.content.Intent? = null
            // The intent is polled for because the order is requested over HTTP before the
            // activity starts.
            waitFor { next = shadowOf(main).nextStartedActivity; next != null }
            assertEquals(MineConfigActivity::class.java.name, next!!.component!!.className)
            assertTrue(next!!.getStringExtra("EXTRA_KEY_URL")!!.contains("/order/"))
        }
        waitFor { f.errorPopup.isShowing }
        assertTrue(f.errorPopup.contentView.findViewById<TextView>(R.id.tvDialogHintMessage).text.contains("不足"))
        // With the cancel button hidden, the error dialog offers a single action.
        assertEquals(View.GONE, f.errorPopup.contentView.findViewById<View>(R.id.tvDialogHintCancel).visibility)
    }

    private fun searchScreen(): MainSearchActivity = launch()

    /**
     * Setting the text and then firing IME_ACTION_SEARCH acts like pressing the keyboard's search
     * key.
     */
    private fun search(s: MainSearchActivity, q: String) =
        s.findViewById<EditText>(R.id.edSearchContent).run { setText(q); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }

    /**
     * The search screen hosts exactly one goods page for its results, and single() fails
     * otherwise.
     */
    private fun results(s: MainSearchActivity) = s.supportFragmentManager.fragments.filterIsInstance<GoodsHomeFragment>().single()

    /** Job 12: a search records a tag and shows results; a tag searches again; back hides results, then leaves; delete clears. */
    @Test
    fun searchKeepsHistoryTagsAndBackHidesResults() {
        val s = searchScreen()
        val body = s.findViewById<View>(R.id.flSearchBody)
        // The tag adapter is read by field name so that recorded history can be checked directly.
        val tags: SearchTagAdapter = prop(s, "tagAdapter")
        search(s, "玉")
        assertEquals(listOf("玉"), tags.data)
        assertEquals(View.VISIBLE, body.visibility)
        waitFor { goods(results(s)).data.map { it.title } == listOf("和田玉吊坠") }
        // While results are shown, back only hides them and leaves the activity open.
        s.onBackPressed()
        assertNotEquals(View.VISIBLE, body.visibility)
        assertFalse(s.isFinishing)
        // The box is cleared first so the next check proves that the tag tap refilled it.
        s.findViewById<EditText>(R.id.edSearchContent).setText("")
        click(s.findViewById<RecyclerView>(R.id.rvSearchRecordBody).findViewHolderForAdapterPosition(0)!!.itemView, R.id.tvSearchTag)
        assertEquals("玉", s.findViewById<EditText>(R.id.edSearchContent).text.toString())
        assertEquals(View.VISIBLE, body.visibility)
        waitFor { goods(results(s)).data.size == 1 }
        // Delete empties both the adapter and the searchRecord preference.
        click(s.window.decorView, R.id.ivSearchRecordDelete)
        assertTrue(tags.data.isEmpty())
        assertFalse(SPStaticUtils.contains("searchRecord"))
        // With results showing, the first back hides them and only the second one finishes.
        s.onBackPressed()
        s.onBackPressed()
        assertTrue(s.isFinishing)
    }

    /** Search history rules: an empty query is ignored, a repeat adds no tag, the next visit reads the tags back. */
    @Test
    fun searchHistoryIgnoresEmptyAndRepeats() {
        val s = searchScreen()
        // An empty query neither opens the results body nor writes searchRecord.
        search(s, "")
        assertEquals(View.GONE, s.findViewById<View>(R.id.flSearchBody).visibility)
        assertFalse(SPStaticUtils.contains("searchRecord"))
        // Three searches with one repeat leave two tags; sorting keeps the check independent of
        // tag order.
        for (q in listOf("玉", "瓶", "玉")) search(s, q)
        assertEquals(listOf("玉", "瓶"), prop<SearchTagAdapter>(s, "tagAdapter").data.sorted())
        // A fresh search screen must load the same two tags back from preferences.
        assertEquals(listOf("玉", "瓶"), prop<SearchTagAdapter>(searchScreen(), "tagAdapter").data.sorted())
    }

    /** Job 11 rules: an empty result shows the empty view, a failed load its message in the same place. */
    @Test
    fun goodsPageShowsEmptyAndErrorViews() {
        val s = searchScreen()
        // Returns the empty view's message, or "" while the adapter has no empty view, so waitFor
        // keeps polling until one is set.
        fun shown() = goods(results(s)).run { if (hasEmptyView()) emptyLayout!!.findViewById<TextView>(R.id.tvEmptyMessage)?.text.toString() else "" }
        search(s, "无此物")
        waitFor { shown() == "暂无数据" }
        // With the server stopped, the next search fails, and its network message must replace the
        // empty text in the same view.
        BackendServer.stop()
        search(s, "玉")
        waitFor { shown() == "网络不给力，请稍候重试！" }
    }

    /** GoodsViewMode paging: page 1 on refresh, the page moves on only after a success, loadMore marks later pages, a refresh wins over a pending load-more. */
    @Test
    fun goodsPagingAdvancesOnlyOnSuccess() {
        // The view model runs without any screen; limit 3 splits category 1's four goods into
        // pages of 3 and 1.
        val vm = GoodsViewMode(app)
        val r = vm.mGoodsRequest.apply { category_id = 1; limit = 3 }
        // Runs one request and checks its status, the ids it carries and loadMore, which is true
        // exactly for pages after the first, where the first id is above 1.
        fun load(more: Boolean, ok: Boolean, ids: List<Int>) {
            vm.indexGetGoods(more)
            waitFor { vm.goodsLiveData.value?.status.let { it == Status.SUCCESS || it == Status.FAILURE } }
            assertEquals(ok, vm.goodsLiveData.value!!.status == Status.SUCCESS)
            vm.goodsLiveData.value!!.httpData!!.run { assertEquals(ids, data.map { it.id }); assertEquals(ids[0] > 1, loadMore) }
        }
        load(false, true, listOf(1, 2, 3))
        // A successful refresh loads page 1 and points page at the next one, 2.
        assertEquals(2, r.page)
        load(true, true, listOf(4))
        assertEquals(3, r.page)
        // The refused token makes the next load-more fail; page must stay 3, and the response
        // still carries the earlier ids [4].
        SPStaticUtils.put("token", "expired")
        load(true, false, listOf(4))
        assertEquals(3, r.page)
        // A refresh starts again from page 1, succeeds, and resets page to 2.
        load(false, true, listOf(1, 2, 3))
        assertEquals(2, r.page)
        vm.indexGetGoods(true) // a refresh while this load-more is pending drops its answer
        load(false, true, listOf(1, 2, 3))
        // idle() gives the dropped load-more time to answer; neither the data nor the page may
        // change.
        idle()
        assertEquals(listOf(1, 2, 3), vm.goodsLiveData.value!!.httpData!!.data.map { it.id })
        assertEquals(2, r.page)
    }
}
