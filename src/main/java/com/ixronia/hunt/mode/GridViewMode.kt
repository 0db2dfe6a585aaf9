/*
 * Serves the turntable screen with two independent requests: the ranking, and an ad-slot image
 * looked up by name. Each wraps its own LiveData in a ViewModelSubscribe and adds its Disposable
 * to dispose. Unlike LuckyViewMode, it extends BaseViewModel directly, not AdViewMode.
 */
package com.ixronia.hunt.mode

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.module.lemlin.base.BaseViewModel
import com.module.lemlin.mode.ViewModelSubscribe
import com.module.lemlin.rxhttp.HttpServiceResponse
import com.ixronia.hunt.api.luckyTurntableRanking
import com.ixronia.hunt.api.otherGetImage
import com.ixronia.hunt.entity.LuckyRankingResponse
import com.ixronia.hunt.entity.OtherImageResponse

//转盘模块
class GridViewMode(application: Application) : BaseViewModel(application) {
    val luckyRankingLiveData =
        MutableLiveData<HttpServiceResponse<LuckyRankingResponse>>()//转盘排行
    val otherImageLiveData =
        MutableLiveData<HttpServiceResponse<OtherImageResponse>>()//广告位图片地址

    /**
     * 转盘排行
     */
    fun luckyTurntableRanking() {
        dispose.add(
            luckyTurntableRanking(ViewModelSubscribe(luckyRankingLiveData)))
    }

    /**
     * 广告位图片地址
     */
    fun otherGetImage(name: String) {
        // name is passed through unchanged, and every lookup shares otherImageLiveData.
        dispose.add(otherGetImage(name, ViewModelSubscribe(otherImageLiveData)))
    }
}
