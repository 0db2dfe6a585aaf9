/*
 * Holds the user-account requests for a screen. Each call starts a request, adds it to dispose and
 * publishes the reply through a LiveData. userThird and userProfile both report into baseLiveData.
 * An observer of that field therefore sees whichever reply arrived last and cannot tell the two
 * apart by type.
 */
package com.ixronia.hunt.mode

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.module.lemlin.base.BaseViewModel
import com.module.lemlin.mode.ViewModelSubscribe
import com.module.lemlin.rxhttp.HttpServiceData
import com.module.lemlin.rxhttp.HttpServiceResponse
import com.ixronia.hunt.api.userInfo
import com.ixronia.hunt.api.userProfile
import com.ixronia.hunt.api.userThird
import com.ixronia.hunt.entity.UserInfoResponse

class UserViewMode(application: Application) : BaseViewModel(application) {

    //用户信息
    val userInfoLiveData = MutableLiveData<HttpServiceResponse<UserInfoResponse>>()

    //基础liveData
    val baseLiveData = MutableLiveData<HttpServiceResponse<HttpServiceData>>()

    /**
     * 用户信息
     */
    fun userInfo() {
        dispose.add(userInfo(ViewModelSubscribe(userInfoLiveData)))
    }

    /**
     * 第三方登录
     */
    fun userThird(code: String) {
        // The code is passed to the request as given. Its reply shares baseLiveData with
        // userProfile.
        dispose.add(userThird(code = code, ViewModelSubscribe(baseLiveData)))
    }

    /**
     * 用户资料
     */
    fun userProfile(nickname: String) {
        dispose.add(userProfile(nickname = nickname, ViewModelSubscribe(baseLiveData)))
    }
}
