/*
 * Covers MainActivity-level behaviour: token renewal after a 401, tab switching by EventBus
 * MainBean events with the mine badge, the six-step guide, the enforced update prompt, the
 * start-up sign popup, and wake-up links that receive or give a card. Server state is arranged
 * with backendCall, which posts to BackendServer with its own OkHttpClient, and jsonValue pulls
 * single fields out of the replies. Each test first sets a device id, then launches the main
 * screen with the guide flag chosen per test.
 */
package com.ixronia.hunt

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import backend.BackendServer
import com.blankj.utilcode.util.SPStaticUtils
import com.google.android.material.tabs.TabLayout
import com.ixronia.hunt.app.THApplication
import com.ixronia.hunt.entity.Action
import com.ixronia.hunt.entity.MainBean
import com.ixronia.hunt.main.MainActivity
import com.ixronia.hunt.mode.HuntViewMode
import com.ixronia.hunt.mode.MainViewMode
import com.ixronia.hunt.popup.DialogCardPopup
import com.ixronia.hunt.popup.DialogFlopPopup
import com.module.lemlin.rxhttp.Status
import com.module.lemlin.rxhttp.getCode
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.security.Permission

/** Posts a form straight to the backend stand-in (to arrange state only) and answers its JSON. */
internal fun backendCall(path: String, token: String = "", vararg form: Pair<String, Any>): String = OkHttpClient().newCall(
    Request.Builder().url("${BackendServer.baseUrl}/api/$path").header("token", token)
        .post(FormBody.Builder().apply { form.forEach { add(it.first, "${it.second}") } }.build()).build()
).execute().body!!.string()

/**
 * Takes the first match of the quoted name and a colon, with an optional opening quote, and
 * returns the run of word characters after it: {"token":"ab12"} gives ab12, {"cart_id":7} gives 7.
 * A hyphen or dot ends the value, and a missing name throws.
 */
internal fun jsonValue(json: String, name: String) = Regex("\"$name\":\"?(\\w+)").find(json)!!.groupValues[1]

class MainTest : AppTest() {

    @Before
    fun fresh() {
        // Each test starts from the same device id; the wake test logs a second device number in
        // as the giver, so giver and receiver differ.
        SPStaticUtils.put("KEY_NAME_UUID_IMEI", "device-a")
    }

    private fun main(guided: Boolean = true): MainActivity {
        // false leaves the guide popup to show at launch; true skips it.
        SPStaticUtils.put("KEY_NAME_GUIDE", guided)
        return launch()
    }

    /** Job 3: a refused token (401) fails the call and is dropped, so the next call logs in again. */
    @Test
    fun unauthorizedDropsTokenAndNextCallLogsIn() {
        // A stored token that the server refuses makes userInfo fail with code 401 and removes
        // token from preferences.
        SPStaticUtils.put("token", "stale")
        val vm = MainViewMode(app).apply { userInfo() }
        waitFor { vm.userInfoLiveData.value?.status == Status.FAILURE }
        assertEquals(401, vm.userInfoLiveData.value!!.throwable!!.getCode())
        assertFalse(SPStaticUtils.contains("token"))
        // With no token left, the retry logs in and stores the token from its reply.
        vm.userInfo()
        waitFor { vm.userInfoLiveData.value?.status == Status.SUCCESS }
        assertEquals(vm.userInfoLiveData.value!!.httpData!!.data.token, SPStaticUtils.getString("token"))
    }

    /** Jobs 4, 8: MainBean actions switch tabs; GO_MINE reloads the user and badges a grown card count. */
    @Test
    fun mainBeanSwitchesTabsAndMineRefreshBadges() {
        val main = main()
        val tabs = main.findViewById<TabLayout>(R.id.tab_view_main)
        val pager = main.findViewById<ViewPager>(R.id.view_pager_main)
        val bag = tabs.getTabAt(3)!!.customView!!.findViewById<View>(R.id.tvMineBag)
        // Each action must move the pager and the tab row to the same index: task 2, hunt 1, home
        // 0.
        for ((action, i) in listOf(Action.GO_TASK to 2, Action.GO_HUNT to 1, Action.GO_HOME to 0)) {
            EventBus.getDefault().post(MainBean<Action, Any>(type = action))
            idle()
            assertEquals(i, pager.currentItem)
            assertEquals(i, tabs.selectedTabPosition)
        }
        waitFor { THApplication.userInfo != null }
        // Posts GO_MINE and waits until THApplication.userInfo is replaced by a new object, which
        // shows the user was reloaded.
        val mine = {
            val old = THApplication.userInfo
            EventBus.getDefault().post(MainBean<Action, Any>(type = Action.GO_MINE))
            waitFor { THApplication.userInfo !== old }
        }
        mine()
        assertEquals(View.GONE, bag.visibility)
        // Opening an ordinary chest raises the card count, so the next reload shows the badge, and
        // selecting the mine tab hides it again.
        val hunt = HuntViewMode(app).apply { luckyChest(1) }
        waitFor { hunt.luckyGiftLiveData.value?.status == Status.SUCCESS }
        mine()
        assertEquals(View.VISIBLE, bag.visibility)
        tabs.getTabAt(3)!!.select()
        assertEquals(View.GONE, bag.visibility)
    }

    /** Job 5: six guide steps; only the last one (tag "2") records the guide and starts version and sign. */
    @Test
    fun guideWalksSixStepsThenChecksVersionAndSign() {
        val main = main(guided = false)
        val guide = main.guidePopup
        waitFor { guide.isShowing }
        val v = guide.contentView
        val layers = listOf(R.id.includeGuide1, R.id.includeGuide2, R.id.includeGuide3, R.id.includeGuide4,
            R.id.includeGuide5, R.id.includeGuide6)
        // Each of the first five clicks must leave only the next layer visible, layer i + 1.
        listOf(R.id.llDialogGuideBottom1, R.id.llDialogGuideBottom2, R.id.llDialogGuideBottom3, R.id.flDialogGuideTask,
            R.id.llDialogGuideBottom4).forEachIndexed { i, step ->
            click(v, step)
            assertEquals(listOf(layers[i + 1]), layers.filter { v.findViewById<View>(it).visibility == View.VISIBLE })
        }
        idle()
        // After five steps nothing is recorded and the version check has not run.
        assertNull(main.viewModel.otherAppLiveData.value)
        assertFalse(SPStaticUtils.getBoolean("KEY_NAME_GUIDE"))
        // Only the sixth step, the card, records the guide and starts the version check, followed
        // by the sign popup.
        click(v, R.id.flDialogGuideCard)
        assertTrue(SPStaticUtils.getBoolean("KEY_NAME_GUIDE"))
        waitFor { main.viewModel.otherAppLiveData.value?.status == Status.SUCCESS && main.viewModel.signPopup.isShowing }
        waitFor { !guide.isShowing }
    }

    /** Job 6: an enforced newer version (compared part by part) prompts; either button leaves the app (finishes, then exits); an empty download link is refused. */
    @Test
    fun enforcedUpdateEitherButtonLeavesApp() {
        // Versions compare part by part: 10 > 9 in the second part makes 1.10.0 newer, while plain
        // string order would place it below 1.9.0.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.9.0"
        BackendServer.latestVersion = "1.10.0"
        val main = main()
        val hint = main.hintPopup
        waitFor { hint.isShowing }
        assertEquals("发现新版本1.10.0", hint.contentView.findViewById<TextView>(R.id.tvDialogHintMessage).text.toString())
        // Makes starting an activity that nothing resolves throw, as it would on a device.
        shadowOf(app).checkActivities(true)
        // An empty link is refused with a toast before anything starts.
        main.download("")
        assertEquals("下载地址无效", toast())
        // Turns System.exit into a SecurityException so both buttons can be checked without ending
        // the test run; checkPermission allows everything else, including removing this manager.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        try {
            for (button in listOf(R.id.tvDialogHintConfirm, R.id.tvDialogHintCancel))
                assertThrows(SecurityException::class.java) { click(hint.contentView, button) }
        } finally {
            System.setSecurityManager(null)
        }
        // finish() runs before the exit, so the activity is finishing.
        assertTrue(main.isFinishing)
    }

    /** Jobs 7, 6: unsigned users get the sign popup at start (no update prompt for the same version); signed ones not. */
    @Test
    fun signPopupAtStartUntilSigned() {
        val main = main()
        val vm = main.viewModel
        waitFor { vm.signPopup.isShowing && vm.otherAppLiveData.value?.status == Status.SUCCESS }
        // The installed and latest versions are the same, so the update prompt stays hidden.
        assertFalse(main.hintPopup.isShowing)
        click(vm.signPopup.contentView, R.id.tvDialogSign)
        waitFor { vm.luckySignLiveData.value?.status == Status.SUCCESS && !vm.signPopup.isShowing }
        // Signing shows its reward in flopPopup.
        waitFor { prop<DialogFlopPopup>(main, "flopPopup").isShowing }
        // A second launch after signing sees the sign task as done and shows no sign popup.
        val again = main().viewModel
        waitFor { again.taskSignLiveData.value?.status == Status.SUCCESS }
        idle()
        assertFalse(again.signPopup.isShowing)
    }

    /** Jobs 9, 3: wake-up type "2" receives, "3" gives; results and business errors are toasted. */
    @Test
    fun wakeUpCardPopupReceivesAndGives() {
        // A second device logs in as the giver, opens a chest for a card and gives it with
        // receive_user_id 0, which yields a give_id the link can carry.
        val giver = jsonValue(backendCall("user/device_number", "", "device_number" to "giver"), "token")
        val card = jsonValue(backendCall("luck_draw/ordinary_chest", giver), "cart_id")
        val give = jsonValue(backendCall("cart/user_give_cart", giver, "cart_id" to card, "receive_user_id" to 0), "give_id")
        val image = "${BackendServer.baseUrl}/img/card$card.png"
        fun wake(data: String) = Intent(app, MainActivity::class.java).setData(Uri.Builder().scheme("hunt")
            .authority("wake").appendQueryParameter("data", data).appendQueryParameter("channel", "c").build())
        SPStaticUtils.put("KEY_NAME_GUIDE", true)
        val c = Robolectric.buildActivity(MainActivity::class.java, wake("""{"type":"2","give_id":"$give","image":"$image"}""")).setup()
        val popup: DialogCardPopup = prop(c.get(), "cardPopup")
        // Rows: the launch link (type 2) receives, a new type 3 link gives, and repeating the type
        // 2 link fails with the already-received message; each row must toast and close the popup
        // before the next starts.
        for ((data, label, expected) in listOf(Triple(null, "领取", "领取成功"),
            Triple("""{"type":"3","cart_id":"$card","user_id":"1","image":"$image"}""", "赠送", "赠送成功"),
            Triple("""{"type":"2","give_id":"$give","image":"$image"}""", "领取", "卡片已被领取"))) {
            // null reuses the intent the activity was built with.
            if (data != null) c.newIntent(wake(data))
            waitFor { popup.isShowing }
            val button = popup.contentView.findViewById<TextView>(R.id.tvDialogCardReceive)
            assertEquals(label, button.text.toString())
            button.performClick()
            waitFor { toast() == expected }
            waitFor { !popup.isShowing }
        }
    }
}
