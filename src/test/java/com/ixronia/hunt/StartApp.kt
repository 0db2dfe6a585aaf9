package com.ixronia.hunt

import android.Manifest
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixronia.hunt.popup.DialogProtocolPopup
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The app's start here (README): launches the manifest's launcher activity under Robolectric
 * against the backend stand-in, accepts the first-run protocol, follows each activity the app
 * starts and prints what its screen shows. Not part of the test run.
 */
class StartApp : AppTest() {

    @Test
    fun start() {
        // Granted up front so the splash doesn't stop at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            idle(1000)
            if (activity is com.ixronia.hunt.main.SplashActivity1) {
                show(activity)
                // On first run nothing moves on until the protocol is accepted.
                click(prop<DialogProtocolPopup>(activity, "protocolContentPopup").contentView, R.id.tvDialogProtocolConfirm)
            }
            var next: android.content.Intent? = null
            // An activity that starts nothing ends the walk. The timeout is swallowed so the last
            // screen is still printed.
            runCatching { waitFor(10) { next = shadowOf(activity).nextStartedActivity; next != null } }
            show(activity)
            intent = next
        }
    }

    private fun show(activity: Activity) {
        println("== ${activity.javaClass.simpleName}")
        texts(activity.window.decorView).forEach { println("   $it") }
    }

    private fun texts(view: View): List<String> = when {
        // Hidden views are skipped along with all their children.
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
