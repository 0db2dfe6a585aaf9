/*
 * Exposes the Application as INSTANCE once onCreate runs. Because it is lateinit, reading it
 * earlier throws.
 */
package com.module.lemlin.base

import android.app.Application

open class BaseApplication : Application() {

    companion object {
        lateinit var INSTANCE: Application
    }

    override fun onCreate() {
        super.onCreate()
        INSTANCE = this
    }
}
