package com.ixronia.hunt

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import backend.BackendServer
import com.blankj.utilcode.util.SPStaticUtils
import com.blankj.utilcode.util.Utils
import com.ixronia.hunt.app.THApplication
import org.greenrobot.eventbus.EventBus
import com.ixronia.hunt.app.AppConstance
import com.umeng.analytics.AnalyticsConfig
import com.umeng.commonsdk.UMConfigure
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import razerdp.basepopup.BasePopupSDK
import java.time.Duration

/** Runs each test in the app under Robolectric against a fresh backend stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: android.app.Application get() = RuntimeEnvironment.getApplication()

    /**
     * Each test is a fresh app process: Robolectric keeps a library's statics from one test to the
     * next, so preferences, utilcode's and BasePopup's application, the user, EventBus subscribers
     * Umeng's channel (it finds no process name here) and the once-a-process checks for WeChat and
     * QQ are set up again. The device key is the one the splash stores.
     */
    @Before
    fun startBackend() {
        Utils.init(app)
        SPStaticUtils.clear()
        THApplication.userInfo = null
        // Nulling EventBus's static default instance drops earlier tests' subscribers, so
        // getDefault builds a new bus.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        SPStaticUtils.put(AppConstance.KEY_NAME_UUID_IMEI, "device-1")
        BasePopupSDK::class.java.run {
            // The stored context is cleared first, so init binds to this test's application.
            getDeclaredField("mApplicationContext").apply { isAccessible = true }.set(null, null)
            getDeclaredMethod("init", Context::class.java).apply { isAccessible = true }.invoke(BasePopupSDK.getInstance(), app)
        }
        // Umeng gets a channel only when it finds none of its own.
        if (AnalyticsConfig.getChannel(app) == null) UMConfigure.sChannel = "official"
        for (name in listOf("isWXAppInstalled", "isQQAppInstalled")) {
            val util = "com.module.lemlin.util.ApiUtilKt"
            // Each lazy is reset to uninitialised with its initializer restored, so the next
            // access runs the install check and its toast again.
            val lazy = Class.forName(util).getDeclaredField("$name\$delegate").apply { isAccessible = true }.get(null)
            fun set(field: String, value: Any?) = lazy.javaClass.getDeclaredField(field).apply { isAccessible = true }.set(lazy, value)
            set("_value", Class.forName("kotlin.UNINITIALIZED_VALUE").getField("INSTANCE").apply { isAccessible = true }.get(null))
            set("initializer", Class.forName("$util\$$name\$2").getField("INSTANCE").apply { isAccessible = true }.get(null))
        }
        // Port 0 lets the server take a free port, so tests never clash over one.
        BackendServer.start(0)
        // Requests go to this test's server.
        System.setProperty("rxhttp.baseUrl", BackendServer.baseUrl)
    }

    @After
    fun stopBackend() = BackendServer.stop()

    /** Runs the main looper (and its clock) until [done] holds. */
    fun waitFor(seconds: Long = 15, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Advances the looper clock by 50 ms a round, while the real sleep lets background
            // threads deliver.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /** Idles the main looper for [millis] of its clock, letting background work land meanwhile. */
    fun idle(millis: Long = 300) {
        var left = millis
        while (left > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
            // Counted in 50 ms rounds, so 300 ms takes six rounds.
            left -= 50
        }
    }

    inline fun <reified A : Activity> launch(intent: Intent? = null): A =
        Robolectric.buildActivity(A::class.java, intent).setup().get()

    /** A private (often lazy) property of [owner], read through its getter or field. */
    @Suppress("UNCHECKED_CAST")
    fun <T> prop(owner: Any, name: String): T {
        var type: Class<*>? = owner.javaClass
        // For example, "gridAdapter" gives "getGridAdapter". A lazy property is reached through
        // its getter, since its field holds the delegate.
        val getter = "get" + name.replaceFirstChar { it.uppercase() }
        while (type != null) {
            // Each class checks its getter before its field, then moves up to the superclass.
            type.declaredMethods.firstOrNull { it.name == getter && it.parameterCount == 0 }?.let {
                it.isAccessible = true
                return it.invoke(owner) as T
            }
            type.declaredFields.firstOrNull { it.name == name }?.let {
                it.isAccessible = true
                return it.get(owner) as T
            }
            type = type.superclass
        }
        error("no property $name")
    }

    /** The latest toast's text (ToastUtils shows it in its own view). */
    fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /**
     * Fails the test when the view has no click listener to run.
     */
    fun click(root: View, id: Int) = check(root.findViewById<View>(id).performClick())
}
