package com.ixronia.hunt.mode

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.module.lemlin.mode.ViewModelSubscribe
import com.module.lemlin.rxhttp.HttpServiceResponse
import com.ixronia.hunt.api.otherGetConfig
import com.ixronia.hunt.entity.OtherConfigResponse

/**
 * Splash only needs the custom config, so it holds one LiveData on top of AdViewMode.
 */
class SplashViewMode(application: Application) : AdViewMode(application) {
    //自定义配置
    val otherConfigLiveData = MutableLiveData<HttpServiceResponse<OtherConfigResponse>>()

    /**
     * 自定义配置
     */
    fun otherGetConfig(name: String) {
        // The subscription is added to dispose so it can be cancelled with the view model.
        dispose.add(otherGetConfig(name = name, ViewModelSubscribe(otherConfigLiveData)))
    }
}
