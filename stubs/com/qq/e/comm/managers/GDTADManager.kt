// Stand-in: GDT (YLH) ad SDK manager, not rebuilt; takes the app id and does nothing else.
package com.qq.e.comm.managers

import android.content.Context

class GDTADManager private constructor() {
    fun initWith(context: Context, appId: String?): Boolean = true

    companion object {
        private val instance = GDTADManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
