// Replacement: a small working version of RxPermissions (no registry serves it): asks the
// activity for the missing permissions through a headless fragment.
package com.tbruyelle.rxpermissions3

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.rxjava3.core.Observable

class RxPermissions(private val activity: FragmentActivity) {

    /** Emits true once every permission is granted, false when one is denied. */
    fun request(vararg permissions: String): Observable<Boolean> = Observable.create { emitter ->
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            emitter.onNext(true)
            emitter.onComplete()
            return@create
        }
        val fragment = RxPermissionsFragment()
        fragment.permissions = missing.toTypedArray()
        fragment.callback = { granted ->
            emitter.onNext(granted)
            emitter.onComplete()
        }
        activity.supportFragmentManager.beginTransaction().add(fragment, "RxPermissions").commitAllowingStateLoss()
    }
}

class RxPermissionsFragment : Fragment() {
    var permissions: Array<String>? = null
    var callback: ((Boolean) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val asked = permissions
        if (asked == null) remove() else requestPermissions(asked, 42)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        callback?.invoke(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
        remove()
    }

    private fun remove() {
        fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
    }
}
