// Stand-in: OpenInstall's data model (see stubs/com/fm/openinstall/OpenInstall.kt).
package com.fm.openinstall.model

class AppData(private val channelCode: String, private val bindData: String) {
    fun getChannel(): String = channelCode
    fun getData(): String = bindData
    override fun toString() = "AppData(channel=$channelCode, data=$bindData)"
}
