/*
 * Holds one CompositeDisposable for subclasses to add Rx subscriptions to. These are all disposed
 * when the ViewModel is cleared.
 */
package com.module.lemlin.base

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import io.reactivex.rxjava3.disposables.CompositeDisposable

open class BaseViewModel(application: Application) : AndroidViewModel(application) {
    val dispose = CompositeDisposable()

    override fun onCleared() {
        // With no subscriptions added, the composite is left undisposed.
        if (dispose.size() > 0) {
            if (!dispose.isDisposed) {
                dispose.dispose()
            }
        }
    }
}
