package com.ixronia.hunt

import com.ixronia.hunt.api.*
import com.ixronia.hunt.entity.*
import com.module.lemlin.base.*
import com.module.lemlin.rxhttp.*
import com.module.lemlin.util.*
import org.junit.Assert.*
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.os.Environment
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.blankj.utilcode.util.SPStaticUtils
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.ixronia.hunt.ad.FullScreenVideoActivity
import com.ixronia.hunt.api.subscribe.HttpServiceFactory
import com.ixronia.hunt.api.subscribe.login
import com.ixronia.hunt.app.AppConstance
import com.ixronia.hunt.dialog.LoadingDialog2
import com.ixronia.hunt.main.MainActivity
import com.ixronia.hunt.main.SplashActivity1
import com.ixronia.hunt.popup.DialogFlopPopup
import com.module.lemlin.LoadingDialog
import com.module.lemlin.custom.GridSpacingItemDecoration
import com.module.lemlin.custom.SpacingItemDecoration
import com.module.lemlin.mode.SubscribeListener
import io.reactivex.rxjava3.disposables.Disposable
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLog
import razerdp.widget.QuickPopup
import rxhttp.wrapper.exception.HttpStatusCodeException
import rxhttp.wrapper.exception.ParseException
import java.io.File
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException

/**
 * Listeners of any response type are cast to this one type, so a single helper can run every API
 * function.
 */
private typealias L = SubscribeListener<Nothing>

class BaseTest : AppTest() {

    /** Preferences and BasePopup's app are static and outlive a test; requests need Umeng's channel. */
    /** Runs one API call; its result is the parsed answer or the failure. */
    @Suppress("UNCHECKED_CAST")
    private fun call(f: (L) -> Disposable): Any {
        // r stays null until either callback fires. r!! throws if waitFor returns with r still
        // null.
        var r: Any? = null
        // The listener is built for HttpServiceData and cast to L. Generics are erased, so the
        // cast is unchecked. Success and failure both land in r, and callers tell them apart by
        // type.
        f(object : SubscribeListener<HttpServiceData> {
            override fun onStart() {}
            override fun onSuccess(resp: HttpServiceData) { r = resp }
            override fun onFailure(throwable: Throwable) { r = throwable }
        } as L)
        waitFor(20) { r != null }
        return r!!
    }

    // A failure is rethrown as it is. A success must carry business code 1 and is returned so
    // callers can read fields from it.
    private fun ok(f: (L) -> Disposable) = call(f).also { if (it is Throwable) throw it else assertEquals(1, (it as HttpServiceData).code) }

    // This response only needs a code and a body for parsers and exceptions to read. Its URL is
    // never contacted.
    private fun resp(code: Int, body: String = "") = Response.Builder().request(Request.Builder().url("http://127.0.0.1/").build())
        .protocol(Protocol.HTTP_1_1).code(code).message("m").body(body.toResponseBody()).build()

    /** Runs [block] with ApiUtilKt's install check [name] (cached once per process) set to [now], as a fresh process would see it. */
    private fun installCheck(name: String, now: Boolean, block: () -> Unit) {
        // Kotlin compiles a top-level `by lazy` val into a static "<name>$delegate" field of the
        // file class. Writing the lazy's _value makes it return that value without computing it.
        val l = Class.forName("com.module.lemlin.util.ApiUtilKt").getDeclaredField("$name\$delegate").apply { isAccessible = true }.get(null)
        val f = l.javaClass.getDeclaredField("_value").apply { isAccessible = true }
        // The old value is restored in finally, so the override never reaches later tests in the
        // process, even when block throws.
        val was = f.get(l)
        f.set(l, now)
        try { block() } finally { f.set(l, was) }
    }

    /** Job 30: splash ads of both networks fill the splash, then it opens the main screen. */
    @Test
    fun splashAdsOfBothNetworks() {
        // Stored before any launch, so both splash runs start from the same preferences.
        SPStaticUtils.put("KEY_NAME_PROTOCOL", true)
        // Two launches: cids 1 then 2 mean each launch got its ad from a different network.
        val cids = List(2) {
            val s = launch<SplashActivity1>()
            val box = s.findViewById<FrameLayout>(R.id.splash_container)
            // The container holds exactly one child once an ad view is in it.
            waitFor { box.isShown && box.childCount == 1 }
            // Gives the splash time to move on and start MainActivity.
            idle(3500)
            assertEquals(MainActivity::class.java.name, shadowOf(s).nextStartedActivity.component!!.className)
            // The cid of the ad request this splash made, kept to compare the two launches.
            s.viewModel.videoNoRewardLiveData.value!!.httpData!!.data.cid
        }
        assertEquals(listOf(1, 2), cids)
    }

    /** Job 30: sign video (verified -> taskSign) and double video (verified -> videoEnd) open the reward popup with a native ad, from both networks. */
    @Test
    fun rewardVideosOpenRewardPopupWithNativeAd() {
        SPStaticUtils.put("KEY_NAME_GUIDE", true)
        val main = launch<MainActivity>()
        val vm = main.viewModel
        // flopPopup is private, so it is read by reflection.
        val flop: DialogFlopPopup = prop(main, "flopPopup")
        val ad = flop.contentView.findViewById<FrameLayout>(R.id.flDialogFlopAd)
        val cids = mutableListOf<Int>()
        // Each pair is a button on the sign popup and the LiveData that reports its request done.
        for ((button, done) in listOf(R.id.tvDialogSign to vm.luckySignLiveData, R.id.tvDialogDoubled to vm.videoEndLiveData)) {
            waitFor { vm.signPopup.isShowing }
            click(vm.signPopup.contentView, button)
            // Request success, reward popup and attached native ad must all hold together.
            waitFor { done.value?.status == Status.SUCCESS && flop.isShowing && ad.childCount == 1 }
            assertTrue(flop.contentView.findViewById<TextView>(R.id.tvDialogFlopText).text.isNotBlank())
            // The loading dialog's popup field must be cleared by the time the reward popup shows.
            assertNull(prop<QuickPopup?>(LoadingDialog, "quickPopup"))
            // Each round adds two cids: the reward video's and the native ad's.
            cids += listOf(vm.videoTypeLiveData, vm.videoNoRewardLiveData).map { it.value!!.httpData!!.data.cid }
            // one more ad request in between, so the next ads come from the other network
            OkHttpClient().newCall(Request.Builder().url(BackendServer.baseUrl + "/api/video/no_reward")
                .header("token", SPStaticUtils.getString("token")).post(FormBody.Builder().build()).build()).execute().close()
            // Reloading the sign list brings the sign popup back for the next round.
            vm.taskSignList()
        }
        // Rounds give [1, 2] then [2, 1], because the extra request in between shifts the network
        // by one.
        assertEquals(listOf(1, 2, 2, 1), cids)
    }

    /** Job 31: the full-screen video activity loads its ad and plays it. */
    @Test
    fun fullScreenVideoShows() {
        launch<FullScreenVideoActivity>()
        idle()
        // Only the log text shows that the ad's show and play-finished callbacks ran.
        val logs = ShadowLog.getLogs().map { it.msg }
        assertTrue(listOf("广告的展示回调", "视频播放完毕的回调").all { m -> logs.any { it.contains(m) } })
    }

    /** Job 32: both loading dialogs show and dismiss; the spinner turns only while shown, with the given text; dismiss before a show is harmless. */
    @Test
    fun loadingDialogsShowAndDismiss() {
        val a = launch<FullScreenVideoActivity>()
        LoadingDialog.show(a)
        val p: QuickPopup = prop(LoadingDialog, "quickPopup")
        assertTrue(p.isShowing)
        LoadingDialog.dismiss()
        // The looper is idled first, since the popup may finish dismissing asynchronously.
        idle()
        assertFalse(p.isShowing)
        // dismiss on a never-shown dialog must neither throw nor block the show that follows.
        val d = LoadingDialog2(a).apply { dismiss(); showLoading("上传中") }
        val icon = d.findViewById<ImageView>(R.id.image_dialog_loading)
        assertTrue(d.isShowing && icon.animation != null)
        assertEquals("上传中", d.findViewById<TextView>(R.id.text_dialog_loading).text.toString())
        d.dismiss()
        // Dismissing must also clear the spinner's animation.
        assertFalse(d.isShowing || icon.animation != null)
    }

    /** Job 33: every API function reaches its endpoint and parses an answer with code 1. */
    @Test
    fun everyApiFunctionAnswersCodeOne() {
        // No token at first, so the first call has to log in and store one itself.
        assertEquals("", SPStaticUtils.getString("token"))
        // Two video logs are made: this one feeds taskSign below, the next one feeds videoEnd.
        val sign = ok { videoType(mapOf("advertisement_type" to 5, "luck_draw_type" to 6), it) } as VideoTypeResponse
        val token = SPStaticUtils.getString("token")
        // userInfo must report the token that the first call stored.
        assertEquals(token, (ok { userInfo(it) } as UserInfoResponse).data.token)
        val video = ok { videoType(mapOf("advertisement_type" to 5, "luck_draw_type" to 1), it) } as VideoTypeResponse
        // Each call must answer code 1. videoEnd and taskSign depend on the ids made above.
        listOf<(L) -> Disposable>({ videoEnd(video.data.video_log_id, it) }, { videoNoReward(3, it) },
            { taskSignList(it) }, { taskSign(1, sign.data.video_log_id, 2, it) }, { taskDayList(it) }, { taskFinish(5, it) },
            { taskShare(1, it) }, { userLogin("dev2", listener = it) }, { userThird("c", it) }, { userProfile("n", it) },
            { indexGetGoods(GoodsRequest(), it) }, { indexAddGoodsCollection(1, it) }, { indexGetCategory(it) },
            { indexGetSearchWords(it) }, { indexGetOrderLog(1, 20, it) }, { indexGetNotice(1, 20, it) },
            { otherAddFeedback("c", 1, it) }, { otherGetConfig("daily_rule", it) },
            { otherGetImage("daily_image", it) }, { otherShareImage("1", "0", it) }, { otherGetVersion("1.0.0", it) },
            { otherGetFriendsList(it) }, { luckyGetLuckDraw(1, it) }, { luckyOrdinaryChest(it) }, { luckyLuxuryChest(it) },
            { luckyFlop(0, it) }, { luckyTurntable(18, it) }, { luckyTurntableWinningThePrize(it) }, { luckyTurntableRanking(it) }
        ).forEach { ok(it) }
        // Only a card with num > 0 can be given. first throws if there is none.
        val card = (ok { cardList(it) } as CardListResponse).data.first { it.num > 0 }
        ok { cardUserGiveCard("${card.id}", "0", it) }
        // The first log entry is the card given just above.
        val give = (ok { cardGiveCartLog(1, 20, it) } as CardGiveResponse).data[0]
        // a second device without token logs in first, then receives the card
        SPStaticUtils.remove("token")
        SPStaticUtils.put(AppConstance.KEY_NAME_UUID_IMEI, "dev3")
        ok { cardReceiveCart("${give.id}", it) }
        // Receiving without a token logs in as dev3, so a new token replaces the old one.
        assertNotEquals(token, SPStaticUtils.getString("token"))
        // suspend login
        val login = runBlocking { login("dev4") }
        assertEquals(1, login.code)
        assertTrue(login.data.userinfo.token.isNotEmpty())
    }

    /** Job 33 rules (and the card exchange and synthesis endpoints): business code other than 1 -> onFailure with its msg; 401 -> token removed, the next call logs in again. */
    @Test
    fun subscribeFailures() {
        // Both endpoints answer business code 0 here. The listener must get a CustomException
        // whose msg is also its message.
        listOf<(L) -> Disposable>({ cardExchange(7, 1, it) }, { indexSynthesisGoods(1, it) }).forEach {
            val e = call(it) as CustomException
            assertEquals(0, e.getCode())
            assertTrue(e.getMsg().isNotBlank() && e.getMsg() == e.message)
        }
        // The server rejects this token with HTTP 401.
        SPStaticUtils.put("token", "stale")
        val e = call { userInfo(it) } as Throwable
        assertEquals(401 to "Http状态码异常401", e.getCode() to e.getMsg())
        // The 401 path removes the stored token.
        assertEquals("", SPStaticUtils.getString("token"))
        // With no token, the next call logs in again and succeeds.
        ok { userInfo(it) }
    }

    /** Job 33: the app's client retries a 401 with the stored token; the logging interceptor leaves the body to the caller. */
    @Test
    fun clientRetries401WithStoredToken() {
        val token = runBlocking { login("dev1") }.data.userinfo.token
        SPStaticUtils.put("token", token)
        // LoggingInterceptor runs after the app's interceptors, so it must leave the body
        // readable.
        val client = HttpServiceFactory.client().addInterceptor(HttpServiceFactory.LoggingInterceptor()).build()
        client.newCall(Request.Builder().url(BackendServer.baseUrl + "/api/user/get_user_info").build()).execute().use {
            // response.request is the request that produced this response, so it carries the
            // header actually sent.
            assertEquals(token, it.request.header("token"))
            // Reading the body here shows the logging interceptor did not consume it.
            assertTrue(it.body!!.string().run { contains("\"code\":1") && contains(token) })
        }
    }

    /** Job 33: HttpServiceParse gives the data of a 200 envelope; other codes, null data and empty lists fail with their codes. */
    @Test
    fun envelopeParsing() {
        // The TypeToken subclass keeps List<String>, which erasure would otherwise lose.
        val p = HttpServiceParse<List<String>>(object : TypeToken<List<String>>() {}.type)
        assertEquals(listOf("a"), p.onParse(resp(200, """{"code":200,"data":["a"]}""")))
        // Error codes: a business code passes through as itself, missing data gives "10000", and
        // an empty list gives "20000".
        listOf("""{"code":0,"msg":"m","data":["a"]}""" to "0", """{"code":200}""" to "10000", """{"code":200,"data":[]}""" to "20000")
            .forEach { (json, code) -> assertEquals(code, (runCatching { p.onParse(resp(200, json)) }.exceptionOrNull() as ParseException).errorCode) }
    }

    /** Job 34: Throwable code/msg for each exception kind, and Status code/msg. */
    @Test
    fun errorAndStatusMapping() {
        // withTimeout throws TimeoutCancellationException, which must map like the other timeouts.
        val late = runCatching { runBlocking { withTimeout(1) { delay(100) } } }.exceptionOrNull()!!
        val slow = "连接超时,请稍后再试"
        listOf(Triple(UnknownHostException(), -1, "当前无网络，请检查你的网络设置"), Triple(SocketTimeoutException(), -1, slow),
            Triple(TimeoutException(), -1, slow), Triple(late, -1, slow), Triple(ConnectException(), -1, "网络不给力，请稍候重试！"),
            Triple(HttpStatusCodeException(resp(404)), 404, "Http状态码异常404"), Triple(JsonSyntaxException("j"), -1, "数据解析失败,请检查数据是否正确"),
            Triple(ParseException("10000", "m", null), 10000, "m"), Triple(ParseException("e", null, null), -1, "e"),
            Triple(CustomException("0", "c"), 0, "c"), Triple(IllegalStateException("x"), -1, "请求失败，请稍后再试！x")
        ).forEach { (t, code, msg) -> assertEquals("$t", code to msg, t.getCode() to t.getMsg()) }
        // The codes and messages follow the enum's declaration order.
        assertEquals(listOf(1 to "开始请求", 2 to "请求成功", 3 to "请求失败", 4 to "请求中"), Status.values().map { it.code to it.msg })
    }

    /** Job 34: QQ share and login hand QQ an intent with their params; WeChat (not installed) sends nothing; bitmap and transaction helpers. */
    @Test
    fun shareAndAuthHelpers() {
        // Registers the QQ package in the shadow package manager so the QQ helpers find it.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mobileqq" })
        val a = launch<FullScreenVideoActivity>()
        val bmp = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)
        // The check is cached once per process, so it is set to what the package manager reports
        // now.
        installCheck("isQQAppInstalled", iqqapi.isQQInstalled(app)) {
            qqAuthorize(a)
            qqShareImage(a, "/s.png")
            qqShareLink(a, "t", "d", "http://u", "http://i")
        }
        idle()
        // Intents are keyed by req_type: 0 is authorize, 5 is image share, 1 is link share.
        val i = List(3) { shadowOf(a).nextStartedActivity }.associateBy { it.getIntExtra("req_type", 0) }
        assertTrue(i.values.all { it.`package` == "com.tencent.mobileqq" })
        assertEquals("all", i[0]!!.getStringExtra("scope"))
        assertEquals("/s.png", i[5]!!.getStringExtra("imageLocalUrl"))
        assertEquals(listOf("t", "d", "http://u", "http://i"), listOf("title", "summary", "targetUrl", "imageUrl").map { i[1]!!.getStringExtra(it) })
        installCheck("isWXAppInstalled", iwxapi.isWXAppInstalled) {
            wxAuthorize()
            wxShareLink("t", "d", "http://u", bmp)
            wxShareImage(bmp)
        }
        // The WeChat helpers must leave the bitmap unrecycled when they send nothing.
        assertFalse(bmp.isRecycled)
        // Passing true recycles the source bitmap. 300x200 in gives a 200x200 JPEG out.
        val jpg = bmpToByteArray(bmp, true)
        assertTrue(bmp.isRecycled)
        assertEquals(200 to 200, BitmapFactory.decodeByteArray(jpg, 0, jpg.size).run { width to height })
        val t = buildTransaction("img")
        // buildTransaction appends a millisecond timestamp to its prefix. Without a prefix, the
        // result is digits only.
        assertTrue(t.startsWith("img") && t.drop(3).toLong() <= System.currentTimeMillis() && buildTransaction().all { it.isDigit() })
    }

    /** Job 34: each image loader puts a drawable into its ImageView, from the backend's PNG or a GIF file. */
    @Test
    fun imageLoadersFillImageViews() {
        val a = launch<FullScreenVideoActivity>()
        val png = BackendServer.baseUrl + "/img/a.png"
        // Written to the cache so loadGif reads a local file.
        val gif = File(app.cacheDir, "a.gif").apply { writeBytes(Base64.decode("R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw==", 0)) }
        val views = listOf<ImageView.() -> Unit>({ loadCropImage(png) }, { loadCenterImage(png) }, { loadCircleImage(png) },
            { loadRoundImage(png) }, { loadGif(gif) }).map { f -> ImageView(a).apply { layoutParams = ViewGroup.LayoutParams(32, 32); f() } }
        waitFor { views.all { it.drawable != null } }
        // Only the GIF loader must yield an animated GifDrawable.
        assertTrue(views.last().drawable is GifDrawable)
    }

    /** Job 34: decorations give the header no offsets and split gaps evenly, with and without edges. */
    @Test
    fun itemDecorationOffsets() {
        // Positions come from each view's tag, so no adapter or layout is needed.
        val rv = object : RecyclerView(app) { override fun getChildAdapterPosition(child: View) = child.tag as Int }
        fun RecyclerView.ItemDecoration.at(vararg p: Int) =
            p.map { Rect().also { r -> getItemOffsets(r, View(app).apply { tag = it }, rv, RecyclerView.State()) } }
        // With 3 columns, 30 spacing and edges: position 0 gets nothing, position 1 gets left 30
        // and right 10, and position 5 gets 20/20 with no top.
        assertEquals(listOf(Rect(), Rect(30, 30, 10, 30), Rect(20, 0, 20, 30)), GridSpacingItemDecoration(3, 30, true).at(0, 1, 5))
        assertEquals(listOf(Rect(0, 0, 20, 0), Rect(10, 30, 10, 0), Rect(20, 30, 0, 0)), GridSpacingItemDecoration(3, 30, false, false).at(0, 4, 5))
        assertEquals(listOf(Rect(20, 8, 10, 8), Rect(10, 0, 20, 8)), SpacingItemDecoration(2, 8, 20).at(0, 3))
        // Position 0 gets no offsets, and the later positions split the 20 gap as 10 on each
        // facing side.
        assertEquals(listOf(Rect(), Rect(0, 0, 10, 0), Rect(10, 8, 0, 0)), SpacingItemDecoration(2, 8, 20, true, false).at(0, 1, 4))
    }

    /** Job 34: the image cache folder is made in external storage when mounted, else in the app cache. */
    @Test
    fun cacheFolders() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // When storage is mounted, the folder is "image" under external files "Cache".
        assertEquals(File(app.getExternalFilesDir("Cache"), "image"), getDiskCacheDirectoryImage(app))
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED)
        val f = getDiskCacheDirectoryImage(app)
        // The fallback must also create the folder, not just name it.
        assertTrue(f == File(app.cacheDir, "image") && f.isDirectory)
    }
}
