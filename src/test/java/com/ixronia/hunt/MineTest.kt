/*
 * Drives the profile, card, record, feedback, about, config and friends screens under Robolectric
 * against BackendServer. For each screen it checks what is shown and which activity or request
 * follows a tap. State the screens cannot make is set up through api, which calls the server over
 * HTTP with the shared token field. winWildCard fills that field by logging in with the device
 * number the @Before stores, so the test and the app act as one account. Screens are reached
 * through mineTab or launch and driven with click, and waitFor holds each assertion until the
 * asynchronous response is bound. Private popups and adapters are read through prop by their field
 * names.
 */
package com.ixronia.hunt

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.blankj.utilcode.util.SPStaticUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.tabs.TabLayout
import com.module.lemlin.rxhttp.HttpServiceResponse
import com.module.lemlin.rxhttp.Status
import com.ixronia.hunt.entity.CardListResponse
import com.ixronia.hunt.app.AppConstance
import com.ixronia.hunt.app.THApplication
import com.ixronia.hunt.main.MainActivity
import com.ixronia.hunt.main.MainMineFragment
import com.ixronia.hunt.mine.*
import com.ixronia.hunt.popup.*
import com.ixronia.hunt.wxapi.WXEntryActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

class MineTest : AppTest() {

    /**
     * Sent by api as a request header; it keeps its initial value until winWildCard replaces it,
     * and each test instance has its own.
     */
    private var token = ""

    /**
     * Runs before each test, so the app's device login and winWildCard's device_number call use
     * the same device number and land on one account.
     */
    @Before
    fun device() = SPStaticUtils.put(AppConstance.KEY_NAME_UUID_IMEI, "mine-device")

    /**
     * Reads the text of a TextView under the given root; an id not found in that tree makes the
     * call throw.
     */
    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()
    /**
     * Searches from the activity's window decor view, so ids anywhere in the activity's layout are
     * found.
     */
    private fun text(a: Activity, id: Int) = text(a.window.decorView, id)

    /** Calls the stand-in over HTTP, only to arrange state the app has no way (or no sure way) to make. */
    private fun api(path: String, query: String = ""): String {
        // The query is always appended after a question mark, so a call without a query ends in a
        // bare '?'.
        val c = URL("${BackendServer.baseUrl}/api/$path?$query").openConnection() as HttpURLConnection
        // Sent on every call, including calls made before winWildCard has set the token.
        c.setRequestProperty("token", token)
        // Reads the whole body and decodes it as UTF-8 text, and use closes the stream; an error
        // status makes inputStream throw, which fails the test.
        return c.inputStream.use { it.readBytes().decodeToString() }
    }

    /** Logs in as the app's device (sharing the token with the app), spins the grid until the 万能卡 (7) is won. */
    private fun winWildCard(): List<Int> {
        // Takes the first "token" value out of the JSON answer by regex; the !! fails the test at
        // once if the login answer carries none.
        token = Regex("\"token\":\"(\\w+)\"").find(api("user/device_number", "device_number=mine-device"))!!.groupValues[1]
        // Stores the token where the app keeps its own, so screens launched after this call act as
        // the user the spins are credited to.
        SPStaticUtils.put("token", token)
        val won = mutableListOf<Int>()
        // Each spin appends the first cart_id of its answer, so the returned list holds every card
        // won in order and ends with 7; tests use it to count earlier wins of a kind.
        while (7 !in won) won += Regex("\"cart_id\":(\\d+)").find(api("luck_draw/turntable_winning_the_prize"))!!.groupValues[1].toInt()
        return won
    }

    /**
     * Deleting the file first means a later exists or length check can only pass once the app
     * writes it anew.
     */
    private fun shareFile() = File(getDiskCacheDirectoryImage(app), "share.png").apply { delete() }

    /** MainActivity past the guide, on the mine tab. */
    private fun mineTab(): Pair<ActivityController<MainActivity>, MainMineFragment> {
        // Set before the activity is built, so setup already sees the guide as done.
        SPStaticUtils.put("KEY_NAME_GUIDE", true)
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Index 3 is the mine tab.
        c.get().findViewById<TabLayout>(R.id.tab_view_main).getTabAt(3)!!.select()
        // single() fails unless exactly one MainMineFragment is attached.
        return c to c.get().supportFragmentManager.fragments.filterIsInstance<MainMineFragment>().single()
    }

    /** Job 21: the header shows the profile (a missing avatar too) and reloads it whenever the screen comes back. */
    @Test
    fun mineHeaderRefreshedOnReturn() {
        val (c, mine) = mineTab()
        val v = mine.requireView()
        // The header binds only after the profile request returns, so the name is awaited before
        // the fixed checks below.
        waitFor { text(v, R.id.tvMineUserName) == "用户1" }
        // The ID and the luck value are joined in one text with two spaces between them.
        assertEquals("ID:TH000001  幸运值:0", text(v, R.id.tvMineUserId))
        assertEquals("0", text(v, R.id.flMineCardNum))
        click(v, R.id.tvMineInfo)
        // The tap only has to start the info screen; the edit screen is launched directly on the
        // next line.
        assertEquals(MineInfoActivity::class.java.name, shadowOf(c.get()).nextStartedActivity.component!!.className)
        val edit = launch<MineInfoUpdateActivity>()
        edit.findViewById<EditText>(R.id.etMineInfoUpdateNickname).setText("寻宝人")
        click(edit.window.decorView, R.id.tvMineInfoUpdateSave)
        // The editor finishes once the save is accepted, so its finishing marks the end of the
        // request.
        waitFor { edit.isFinishing }
        // Blanking the cached avatar makes the header go through its empty-avatar binding when the
        // screen resumes.
        THApplication.userInfo = THApplication.userInfo!!.copy(avatar = "") // drawn at once, before the reload
        // Pause then resume stands for leaving the screen and coming back. The new name can only
        // come from the reload on resume, because the cached profile still holds the old name.
        c.pause().resume()
        waitFor { text(v, R.id.tvMineUserName) == "寻宝人" }
        // Destroyed by hand because the controller was built directly.
        c.destroy()
    }

    /** The intent WeChat starts the app's entry activity with after an authorization (read from the SDK's checks). */
    private fun wxAuthAnswer(code: String) = Intent(app, WXEntryActivity::class.java).apply {
        // Writes a SendAuth response with errCode 0 and the given code into the extras in the
        // SDK's own bundle form, which the entry activity reads back as a successful
        // authorization.
        putExtras(Bundle().also { b -> SendAuth.Resp().apply { errCode = 0; this.code = code }.toBundle(b) })
        // The remaining extras name the WeChat package with SDK version 1 as the sender, the
        // values the entry activity's SDK checks compare against.
        putExtra("wx_token_key", "com.tencent.mm.openapi.token")
        putExtra("_mmessage_sdkVersion", 1)
        putExtra("_mmessage_appPackage", "com.tencent.mm")
        putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(null, 1, "com.tencent.mm"))
    }

    /** Job 22: profile and binding shown; WeChat's answer binds through userThird; nickname saved through userProfile. */
    @Test
    fun infoBindsWeChatAndSavesNickname() {
        // Built through a controller so the same instance can later be paused, resumed and
        // destroyed.
        val c = Robolectric.buildActivity(MineInfoActivity::class.java).setup()
        val info = c.get()
        // The profile request must finish before the fields are read.
        waitFor { text(info, R.id.tvMineInfoName) == "用户1" }
        assertEquals("TH000001", text(info, R.id.tvMineInfoID))
        assertEquals("未绑定", text(info, R.id.tvMineInfoBindWXText))
        // Only create is run; the next assertion shows the entry activity handles the answer there
        // and finishes without further lifecycle steps.
        val wx = Robolectric.buildActivity(WXEntryActivity::class.java, wxAuthAnswer("wx-code")).create().get()
        assertTrue(wx.isFinishing)
        // The bind label changes once the binding request made from that answer completes and the
        // info screen learns of it.
        waitFor { text(info, R.id.tvMineInfoBindWXText) == "已绑定" }
        click(info.window.decorView, R.id.tvMineInfoNickname)
        // Launched from the intent the info screen started, so the editor gets the extras that
        // screen passes.
        val edit = launch<MineInfoUpdateActivity>(shadowOf(info).nextStartedActivity)
        val et = edit.findViewById<EditText>(R.id.etMineInfoUpdateNickname)
        // The editor is prefilled with the current nickname.
        assertEquals("用户1", et.text.toString())
        et.setText("寻宝人")
        click(edit.window.decorView, R.id.tvMineInfoUpdateSave)
        waitFor { edit.isFinishing }
        // Pause and resume force the info screen to reload; the awaited name shows the save
        // reached the server.
        c.pause().resume()
        waitFor { text(info, R.id.tvMineInfoName) == "寻宝人" }
        c.destroy()
    }

    /** Job 23: banner and kind tabs in step, share the selected or a tapped card, video reward, change the 万能卡, give records. */
    @Test
    fun cardsShareVideoChangeAndGiveRecords() {
        // The won list is kept so the expected card count after the exchange below can be worked
        // out.
        val won = winWildCard()
        val a = launch<MineCardActivity>()
        // The card screen opens on its reveal fragment; the change fragment is added to the same
        // manager later.
        val reveal = a.supportFragmentManager.fragments.filterIsInstance<CardRevealFragment>().single()
        val v = reveal.requireView()
        val tabs = v.findViewById<TabLayout>(R.id.tlMineCardKindBody)
        val banner = v.findViewById<Banner<*, *>>(R.id.bvMineBanner)
        // Seven kind tabs are expected once the card list arrives.
        waitFor { tabs.tabCount == 7 }
        // Selecting tab 2 must move the banner to the same index; idle lets the tab listener run.
        tabs.getTabAt(2)!!.select(); idle()
        assertEquals(2, banner.currentItem)
        val share = shareFile()
        click(v, R.id.tvMineGoGive)
        click(prop<DialogSharePopup>(reveal, "sharePopup").contentView, R.id.tvDialogShareWX)
        // A non-empty share.png shows the share image was downloaded and written for the WeChat
        // share.
        waitFor { share.length() > 0 }
        // the send button of the next card, shown beside the selected one, shares that card
        val next = reveal.viewModel.cardListLiveData.value!!.httpData!!.data[3]
        // Gets the share image URL the server gives for that card with type 4 and downloads its
        // bytes for a byte-for-byte comparison.
        val image = URL(Regex("\"url\":\"([^\"]+)\"").find(api("index/share_image", "type=4&cart_id=${next.id}"))!!.groupValues[1]).readBytes()
        val sent = shareFile()
        // The banner's ViewPager2 keeps its pages in an inner RecyclerView, so the holder at
        // adapter position 3 gives that card's own send button.
        click((banner.viewPager2.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(3)!!.itemView, R.id.tvBannerCardSend)
        click(prop<DialogSharePopup>(reveal, "sharePopup").contentView, R.id.tvDialogShareWX)
        // Equal bytes show that the file shared is the tapped card's image, not the selected
        // card's.
        waitFor { sent.exists() && sent.readBytes().contentEquals(image) }
        // The same reward popup instance is reused by each video call below.
        val flop: DialogFlopPopup = prop(reveal, "flopPopup")
        /** Watches the reward video; the popup shows its reward and the card list is reloaded. */
        fun video(root: View) {
            // Keeps the current response object so the wait below can tell when a new one arrives.
            val cards = reveal.viewModel.cardListLiveData.value!!.httpData
            click(root, R.id.tvMineGoHunt)
            waitFor { flop.isShowing }
            assertEquals("普通寻宝次数x1", text(flop.contentView, R.id.tvDialogFlopText))
            // Comparing identity (!==) instead of equality catches the reload even when the new
            // list holds the same cards.
            waitFor { reveal.viewModel.cardListLiveData.value!!.httpData !== cards }
            // Dismissed and idled so the next video tap finds the popup closed.
            flop.dismiss(); idle()
        }
        video(v)
        // Setting the banner page must move the tab selection the other way.
        banner.currentItem = 6; idle()
        assertEquals(6, tabs.selectedTabPosition)
        // The change button is visible on page 6.
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.tvMineGoChange).visibility)
        click(v, R.id.tvMineGoChange); idle()
        // The change tap adds the change fragment; single() fails if it is missing or was added
        // twice.
        val change = a.supportFragmentManager.fragments.filterIsInstance<CardChangeFragment>().single()
        val cv = change.requireView()
        val ctabs = cv.findViewById<TabLayout>(R.id.tlMineCardKindBody)
        // The change screen lists six kinds, one fewer than the reveal screen.
        waitFor { ctabs.tabCount == 6 }
        ctabs.getTabAt(2)!!.select(); idle()
        click(cv, R.id.tvMineCardImmediately)
        val turn: DialogTurnPopup = prop(change, "turnPopup")
        assertTrue(turn.isShowing)
        click(turn.contentView, R.id.tvDialogTurnConfirm)
        // The expected count is the number of card 3 won by the spins plus the one the exchange
        // adds. For example, if the spins won [3, 1, 3, 7], the tab must show "3".
        val n = (won.count { it == 3 } + 1).toString()
        waitFor { text(ctabs.getTabAt(2)!!.customView!!, R.id.tvCardKindNum) == n }
        // The confirm popup closes once the exchange result is shown.
        assertFalse(turn.isShowing)
        // Setting the live data directly rebinds the reveal screen with the same cards but empty
        // image paths.
        reveal.viewModel.cardListLiveData.value = HttpServiceResponse<CardListResponse>().apply { // cards without images
            status = Status.SUCCESS
            httpData = CardListResponse(reveal.viewModel.cardListLiveData.value!!.httpData!!.data.map { it.copy(image = "") })
        }
        idle()
        // back from the change screen nothing is sent again; one share tap shares once, one video tap sends one videoEnd
        val again = shareFile()
        // Popping the change fragment returns to the reveal screen; the one-second idle gives any
        // repeated share time to run.
        a.supportFragmentManager.popBackStackImmediate(); idle(1000)
        // No file means coming back did not send the earlier share again.
        assertFalse(again.exists())
        // Registering the QQ package lets the QQ share start an activity.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mobileqq" })
        click(reveal.requireView(), R.id.tvMineGoGive)
        click(prop<DialogSharePopup>(reveal, "sharePopup").contentView, R.id.tvDialogShareQQ)
        // The first intent started must be the QQ share.
        waitFor { shadowOf(a).nextStartedActivity?.`package` == "com.tencent.mobileqq" }
        idle(1000)
        // A second later no further intent was started, so one tap shared once.
        assertEquals(null, shadowOf(a).nextStartedActivity)
        video(reveal.requireView())
        // The last toast must differ from the already-claimed text, so this video tap was reported
        // only once.
        assertTrue(toast() != "奖励已领取")
        // Gives a card 3 through the server, which makes exactly one give record.
        api("cart/user_give_cart", "cart_id=3")
        click(a.window.decorView, R.id.tvMineCardRecord)
        // Launched from the intent the card screen started for the record tap.
        val give = launch<MineGiveActivity>(shadowOf(a).nextStartedActivity)
        val records: BaseQuickAdapter<com.ixronia.hunt.entity.CardGive, *> = prop(give, "recordsAdapter")
        waitFor { records.data.size == 1 }
        // The record carries card 3's name.
        assertEquals("朱雀卡", records.data[0].cart_name)
    }

    /** Job 24: merge records list the user's syntheses. */
    @Test
    fun mergeRecordsListed() {
        // From the stand-in's fixed seed the spins win a 麒麟卡 (5) before the 万能卡; two of them make goods 5.
        assertTrue(5 in winWildCard())
        // Together with the 5 already won, exchanging the wildcard 7 for a 5 makes the pair the
        // synthesis needs.
        api("cart/exchange_cart", "cart_id=7&exchange_cart_id=5")
        // Synthesises goods 5, which makes the single merge record read below.
        api("index/synthesis_goods", "goods_id=5")
        val a = launch<MineMergeActivity>()
        val records: BaseQuickAdapter<com.ixronia.hunt.entity.Merge, *> = prop(a, "recordsAdapter")
        waitFor { records.data.size == 1 }
        assertEquals("山水画卷", records.data[0].goods_title)
    }

    /** Job 25: customer service opens the service_mobile config in MineConfigActivity. */
    @Test
    fun customerServiceOpensConfig() {
        val (c, mine) = mineTab()
        click(mine.requireView(), R.id.tvMineService)
        var next: Intent? = null
        // Each read of nextStartedActivity takes one intent off the queue, so intents for other
        // screens are dropped until the config screen's intent appears. The lambda stores that
        // intent in next.
        waitFor { next = shadowOf(c.get()).nextStartedActivity?.takeIf { it.component?.className == MineConfigActivity::class.java.name }; next != null }
        val page = launch<MineConfigActivity>(next)
        assertEquals("联系客服", text(page, R.id.tvConfigTitle))
        // The customer-service config content is compared with lastLoadedUrl, so the web view must
        // have opened it as an address and not as HTML data.
        val url = mine.viewModel.otherConfigLiveData.value!!.httpData!!.data.content
        assertEquals(url, shadowOf(page.findViewById<WebView>(R.id.wvConfigWeb)).lastLoadedUrl)
        c.destroy()
    }

    /** Job 26: type popup, content, submit; the success popup closes the screen. */
    @Test
    fun feedbackSubmittedAndScreenClosed() {
        val a = launch<MineOpinionActivity>()
        // The type tap opens the popup kept in feedPopup.
        click(a.window.decorView, R.id.tvOpinionType)
        val feed: DialogFeedPopup = prop(a, "feedPopup")
        assertTrue(feed.isShowing)
        click(feed.contentView, R.id.tvDialogFeedSuggest)
        // The chosen type's label replaces the type text.
        assertEquals("产品建议", text(a, R.id.tvOpinionType))
        a.findViewById<EditText>(R.id.etOpinionContent).setText("希望多一些藏品")
        click(a.window.decorView, R.id.tvOpinionConfirm)
        val hint: DialogHintPopup = prop(a, "hintPopup")
        // The hint appears only after the server has accepted the feedback.
        waitFor { hint.isShowing }
        assertEquals("提交成功", text(hint.contentView, R.id.tvDialogHintMessage))
        click(hint.contentView, R.id.tvDialogHintConfirm)
        // Confirming the success hint finishes the screen.
        assertTrue(a.isFinishing)
    }

    /** Feedback without a type or with empty content is refused (blank content by the server). */
    @Test
    fun feedbackWithoutTypeOrContentRefused() {
        val a = launch<MineOpinionActivity>()
        val et = a.findViewById<EditText>(R.id.etOpinionContent)
        et.setText("内容")
        // Content without a type is refused on the client with a toast.
        click(a.window.decorView, R.id.tvOpinionConfirm)
        assertEquals("请选择建议类型", toast())
        click(a.window.decorView, R.id.tvOpinionType)
        click(prop<DialogFeedPopup>(a, "feedPopup").contentView, R.id.tvDialogFeedBug)
        assertEquals("BUG反馈", text(a, R.id.tvOpinionType))
        et.setText("")
        click(a.window.decorView, R.id.tvOpinionConfirm)
        assertEquals("请输入反馈内容", toast())
        // The null live data shows the empty-content refusal sent no request.
        assertEquals(null, a.viewModel.baseLiveData.value)
        // Spaces pass the client check, so the request goes out and the server refuses it; the
        // FAILURE status and the same toast text confirm that path.
        et.setText("   ")
        click(a.window.decorView, R.id.tvOpinionConfirm)
        waitFor { a.viewModel.baseLiveData.value?.status == com.module.lemlin.rxhttp.Status.FAILURE }
        assertEquals("请输入反馈内容", toast())
        // A refused submit never opens the success hint.
        assertFalse(prop<DialogHintPopup>(a, "hintPopup").isShowing)
    }

    /** An empty nickname is refused and the editor stays open. */
    @Test
    fun emptyNicknameRefused() {
        val a = launch<MineInfoUpdateActivity>()
        // Only spaces are entered, so the refusal shows the nickname is trimmed before the check.
        a.findViewById<EditText>(R.id.etMineInfoUpdateNickname).setText("  ")
        click(a.window.decorView, R.id.tvMineInfoUpdateSave)
        assertEquals("请输入昵称", toast())
        idle()
        // Null live data means no request was sent.
        assertEquals(null, a.viewModel.baseLiveData.value)
        assertFalse(a.isFinishing)
    }

    /** Job 27: name and version; agreement and privacy open as config pages. */
    @Test
    fun aboutShowsVersionAndOpensAgreements() {
        val a = launch<MineAboutActivity>()
        // The app name and the version sit in one text with no space between them.
        assertEquals("Treasure HuntV1.0.0", text(a, R.id.tvAboutAppName))
        // Each link must start the config screen with its config name as EXTRA_KEY_NAME.
        for ((id, name) in listOf(R.id.tvAboutUserAgree to "user_agreement", R.id.tvAboutUserPrivacy to "privacy_policy")) {
            click(a.window.decorView, id)
            val i = shadowOf(a).nextStartedActivity
            assertEquals(MineConfigActivity::class.java.name, i.component!!.className)
            assertEquals(name, i.getStringExtra("EXTRA_KEY_NAME"))
        }
    }

    /** Job 28: a config page by name shows the server's HTML; by URL it loads the URL. */
    @Test
    fun configPageByNameOrUrl() {
        val host = launch<MineAboutActivity>()
        // open takes a title and a config name; the page fetches that config's content itself.
        MineConfigActivity.open(host, "用户协议", "user_agreement")
        val byName = launch<MineConfigActivity>(shadowOf(host).nextStartedActivity)
        assertEquals("用户协议", text(byName, R.id.tvConfigTitle))
        val web = shadowOf(byName.findViewById<WebView>(R.id.wvConfigWeb))
        // A page opened by name loads its content as data, so lastLoadData is awaited instead of a
        // URL.
        waitFor { web.lastLoadData != null }
        // The loaded data must equal the content the page's own view model received.
        assertEquals(byName.viewModel.otherConfigLiveData.value!!.httpData!!.data.content, web.lastLoadData.data)
        val url = "${BackendServer.baseUrl}/img/x.png"
        // openUrl with a null title still loads the given address.
        MineConfigActivity.openUrl(host, null, url)
        val byUrl = launch<MineConfigActivity>(shadowOf(host).nextStartedActivity)
        assertEquals(url, shadowOf(byUrl.findViewById<WebView>(R.id.wvConfigWeb)).lastLoadedUrl)
    }

    /** Job 29: friends list with empty view and pull-to-refresh; invite share. */
    @Test
    fun buddiesRefreshAndInviteShare() {
        val a = launch<MineBuddyActivity>()
        val buddies: BaseQuickAdapter<com.ixronia.hunt.entity.Buddy, *> = prop(a, "buddyAdapter")
        // Before any friend exists, the adapter shows its empty layout with the empty message.
        waitFor { buddies.emptyLayout?.findViewById<TextView>(R.id.tvEmptyMessage)?.text == "暂无数据~" }
        // a friend joins through the user's invite (its install data carries the parent id)
        api("user/device_number", "device_number=friend&parent_id=1")
        // autoRefresh goes through the pull-to-refresh path that reloads the list.
        a.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).autoRefresh()
        waitFor { buddies.data.size == 1 }
        assertEquals("用户2", buddies.data[0].nickname)
        // A row with an empty avatar checks that the item binds without an image.
        buddies.addData(com.ixronia.hunt.entity.Buddy(0, "无头像", "")) // a friend without an avatar
        idle()
        // Deleted before the share so the length check can only pass on a new write.
        val share = shareFile()
        click(a.window.decorView, R.id.tvMineBuddyStart)
        click(prop<DialogSharePopup>(a, "sharePopup").contentView, R.id.tvDialogShareWX)
        waitFor { share.length() > 0 }
    }
}
