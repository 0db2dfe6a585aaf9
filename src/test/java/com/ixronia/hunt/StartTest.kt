/*
 * Checks the app's start under Robolectric. The launcher intent reaches SplashActivity1, whose
 * protocol popup must be accepted before the splash moves on to MainActivity. The tests read the
 * splash's private popups through prop, feed its view model by setting live data directly, and
 * follow each start through nextStartedActivity. Login state is checked in the shared preferences
 * the splash writes, and against BackendServer through backendCall.
 */
package com.ixronia.hunt

import android.Manifest
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import com.blankj.utilcode.util.SPStaticUtils
import com.google.android.material.tabs.TabLayout
import com.ixronia.hunt.main.MainActivity
import com.ixronia.hunt.main.SplashActivity1
import com.ixronia.hunt.mine.MineConfigActivity
import com.ixronia.hunt.mode.MainViewMode
import com.ixronia.hunt.popup.DialogProtocolPopup
import com.ixronia.hunt.entity.VideoType
import com.ixronia.hunt.entity.VideoTypeResponse
import com.module.lemlin.rxhttp.HttpServiceResponse
import com.module.lemlin.rxhttp.Status
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.security.MessageDigest

class StartTest : AppTest() {

    /** Jobs 1, 2, 4: the launcher starts the splash, which after consent and the ad opens the main screen. */
    @Test
    fun launcherReachesMainWithFourTabs() {
        // The manifest's launcher intent; the next line pins it to the splash.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity1::class.java.name, launch.component!!.className)
        // Granted before the splash is built, so its setup runs with both permissions held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
        val splash = Robolectric.buildActivity(SplashActivity1::class.java, launch).setup().get()
        idle()
        val protocol: DialogProtocolPopup = prop(splash, "protocolContentPopup")
        assertTrue(protocol.isShowing)
        // Confirming the protocol lets the splash go on to its ad step and then to the main
        // screen.
        click(protocol.contentView, R.id.tvDialogProtocolConfirm)
        var next: Intent? = null
        // The lambda stores each started intent in next, and the wait repeats until there is one.
        waitFor { next = shadowOf(splash).nextStartedActivity; next != null }
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        // MainActivity is built from the splash's own intent, so any extras reach it.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        assertEquals(4, main.findViewById<TabLayout>(R.id.tab_view_main).tabCount)
    }

    /** Job 2 rule: an ad config without an ad space id, or from an unknown provider, shows no splash ad and goes on to the main screen. */
    @Test
    fun adConfigWithoutSpaceIdGoesToMain() {
        // Two configs: provider 1 with an empty space id, and provider 3 with a non-empty one;
        // each must skip the ad.
        for ((cid, space) in listOf(1 to "", 3 to "887")) {
            val splash = launch<SplashActivity1>()
            // Setting the value on the main thread reaches the splash's observer at once, so the
            // started activity can be read on the next line.
            splash.viewModel.videoNoRewardLiveData.value = HttpServiceResponse<VideoTypeResponse>().apply {
                status = Status.SUCCESS
                httpData = VideoTypeResponse(VideoType(space, "", "", cid, "", 0, "", "", "0"))
            }
            assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        }
    }

    /** Jobs 1, 3: launch drops the old token, keeps device key and inviter; the first call logs in with them. */
    @Test
    fun launchKeepsDeviceKeyAndInviterForLogin() {
        // A separate account logs in first; its token is used at the end to read its friends list.
        val inviter = jsonValue(backendCall("user/device_number", "", "device_number" to "inviter"), "token")
        // Fixes the Android id that the device key is derived from.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        SPStaticUtils.put("token", "old")
        // Launch reads the install data from this property; finally clears it so later tests start
        // without it.
        System.setProperty("openinstall.install.data", """{"type":"1","cart_id":"1"}""")
        try {
            launch<SplashActivity1>()
            idle()
        } finally {
            System.clearProperty("openinstall.install.data")
        }
        // Launch dropped the old token.
        assertFalse(SPStaticUtils.contains("token"))
        // Expected device key: the MD5 of the Android id followed by Build.FINGERPRINT, written as
        // uppercase hex with two digits per byte.
        val md5 = MessageDigest.getInstance("MD5").digest("a1b2c3${Build.FINGERPRINT}".toByteArray())
        assertEquals(md5.joinToString("") { "%02X".format(it) }, SPStaticUtils.getString("KEY_NAME_UUID_IMEI"))
        // The inviter id is kept for the first login.
        assertEquals("1", SPStaticUtils.getString("KEY_NAME_PARENT_ID"))
        // A fresh view model's userInfo call acts as the first call after launch; it must log in
        // with the kept device key and inviter.
        val vm = MainViewMode(app).apply { userInfo() }
        waitFor { vm.userInfoLiveData.value?.status == Status.SUCCESS }
        val me = vm.userInfoLiveData.value!!.httpData!!.data
        // The token returned by the login is the one stored.
        assertEquals(me.token, SPStaticUtils.getString("token"))
        // The inviter's friends list contains the new user's id, so the login carried the inviter;
        // the comma after the id stops id 1 from matching 12.
        assertTrue(backendCall("user/get_friends_list", inviter).contains("\"id\":${me.id},"))
    }

    /** Job 2: the two links open their config page; refusing hints (read again, or leave without main). */
    @Test
    fun refuseHintsAndLinksOpenConfig() {
        val splash = launch<SplashActivity1>()
        idle()
        val protocol: DialogProtocolPopup = prop(splash, "protocolContentPopup")
        val hint: DialogProtocolPopup = prop(splash, "protocolHintPopup")
        // Every clickable span in the protocol text is clicked next, and each one starts one
        // activity.
        val text = protocol.contentView.findViewById<TextView>(R.id.tvDialogProtocolContent)
        (text.text as Spanned).getSpans(0, text.length(), ClickableSpan::class.java).forEach { it.onClick(text) }
        // Compared as sets, so the order in which the two pages started does not matter.
        assertEquals(setOf("user_agreement", "privacy_policy").map { MineConfigActivity::class.java.name + it }.toSet(),
            List(2) { shadowOf(splash).nextStartedActivity.run { component!!.className + getStringExtra("EXTRA_KEY_NAME") } }.toSet())
        // In the first pass, cancel and then confirm in the hint return to the protocol. In the
        // second pass, cancelling twice leaves the splash finishing.
        for (again in listOf(true, false)) {
            click(protocol.contentView, R.id.tvDialogProtocolCancel)
            idle()
            assertTrue(hint.isShowing && !protocol.isShowing)
            click(hint.contentView, if (again) R.id.tvDialogProtocolConfirm else R.id.tvDialogProtocolCancel)
            idle()
            // With again true, the protocol must be back and the hint closed; with false, the
            // protocol must not be back.
            assertEquals(again, protocol.isShowing && !hint.isShowing)
        }
        assertTrue(splash.isFinishing)
        // Leaving this way starts nothing, so the main screen never opens.
        assertNull(shadowOf(splash).nextStartedActivity)
    }
}
