package com.ixronia.hunt

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import org.robolectric.RuntimeEnvironment
import backend.BackendServer
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs each test in the app under Robolectric against a fresh backend stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: android.app.Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        BackendServer.start(0)
        System.setProperty("rxhttp.baseUrl", BackendServer.baseUrl)
    }

    @After
    fun stopBackend() = BackendServer.stop()

    /** Runs the main looper (and its clock) until [done] holds. */
    fun waitFor(seconds: Long = 15, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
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
            left -= 50
        }
    }

    inline fun <reified A : Activity> launch(intent: Intent? = null): A =
        Robolectric.buildActivity(A::class.java, intent).setup().get()

    /** A private (often lazy) property of [owner], read through its getter or field. */
    @Suppress("UNCHECKED_CAST")
    fun <T> prop(owner: Any, name: String): T {
        var type: Class<*>? = owner.javaClass
        val getter = "get" + name.replaceFirstChar { it.uppercase() }
        while (type != null) {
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

    fun click(root: View, id: Int) = check(root.findViewById<View>(id).performClick())
}
