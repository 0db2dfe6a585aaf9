package com.ixronia.hunt

import android.Manifest
import android.content.Intent
import com.google.android.material.tabs.TabLayout
import com.ixronia.hunt.main.MainActivity
import com.ixronia.hunt.main.SplashActivity1
import com.ixronia.hunt.popup.DialogProtocolPopup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class StartTest : AppTest() {

    /** Jobs 1, 2, 4: the launcher starts the splash, which after consent and the ad opens the main screen. */
    @Test
    fun launcherReachesMainWithFourTabs() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity1::class.java.name, launch.component!!.className)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
        val splash = Robolectric.buildActivity(SplashActivity1::class.java, launch).setup().get()
        idle()
        val protocol: DialogProtocolPopup = prop(splash, "protocolContentPopup")
        assertTrue(protocol.isShowing)
        click(protocol.contentView, R.id.tvDialogProtocolConfirm)
        var next: Intent? = null
        waitFor { next = shadowOf(splash).nextStartedActivity; next != null }
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        assertEquals(4, main.findViewById<TabLayout>(R.id.tab_view_main).tabCount)
    }
}
