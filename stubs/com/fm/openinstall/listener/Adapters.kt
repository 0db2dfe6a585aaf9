// Stand-in: OpenInstall listeners (see stubs/com/fm/openinstall/OpenInstall.kt).
package com.fm.openinstall.listener

import com.fm.openinstall.model.AppData

abstract class AppInstallAdapter {
    abstract fun onInstall(appData: AppData)
}

abstract class AppWakeUpAdapter {
    abstract fun onWakeUp(appData: AppData)
}
