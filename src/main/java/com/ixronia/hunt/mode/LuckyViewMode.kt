/*
 * Drives the draw, chest, card-flip and turntable games. Each method starts one request whose
 * ViewModelSubscribe wraps a result LiveData, then adds the Disposable to dispose. The class is
 * open, and HuntViewMode extends it without additions, so both share these fields. The two chest
 * requests stay private behind luckyChest, which picks one by type, and both report into
 * luckyGiftLiveData.
 */
package com.ixronia.hunt.mode

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.module.lemlin.mode.ViewModelSubscribe
import com.module.lemlin.rxhttp.HttpServiceResponse
import com.ixronia.hunt.api.luckyFlop
import com.ixronia.hunt.api.luckyGetLuckDraw
import com.ixronia.hunt.api.luckyLuxuryChest
import com.ixronia.hunt.api.luckyOrdinaryChest
import com.ixronia.hunt.api.luckyTurntable
import com.ixronia.hunt.api.luckyTurntableWinningThePrize
import com.ixronia.hunt.entity.LuckyFlopResponse
import com.ixronia.hunt.entity.LuckyGiftResponse
import com.ixronia.hunt.entity.LuckyGridListResponse
import com.ixronia.hunt.entity.LuckyGridResponse
import com.ixronia.hunt.entity.LuckyNumResponse

//运气模块
open class LuckyViewMode(application: Application) :
    AdViewMode(application) {
    val luckyNumLiveData =
        MutableLiveData<HttpServiceResponse<LuckyNumResponse>>()//抽奖结果
    /**
     * Shared by both chest kinds, so an observer cannot tell from this field alone which chest was
     * opened.
     */
    val luckyGiftLiveData =
        MutableLiveData<HttpServiceResponse<LuckyGiftResponse>>()//宝箱结果
    val luckyFlopLiveData =
        MutableLiveData<HttpServiceResponse<LuckyFlopResponse>>()//翻牌结果
    val luckyGridListLiveData =
        MutableLiveData<HttpServiceResponse<LuckyGridListResponse>>()//转盘列表
    val luckyGridLiveData =
        MutableLiveData<HttpServiceResponse<LuckyGridResponse>>()//转盘结果

    /**
     * 获取抽奖次数
     */
    fun luckyGetLuckDraw(type: Int) {
        dispose.add(luckyGetLuckDraw(type, ViewModelSubscribe(luckyNumLiveData)))
    }

    /**
     * 打开普通宝箱
     */
    private fun luckyOrdinaryChest() {
        dispose.add(
            luckyOrdinaryChest(ViewModelSubscribe(luckyGiftLiveData)))
    }

    /**
     * 打开稀世宝箱
     */
    private fun luckyLuxuryChest() {
        dispose.add(luckyLuxuryChest(ViewModelSubscribe(luckyGiftLiveData)))
    }

    /**
     * 打开宝箱 1普通 2稀世
     */
    fun luckyChest(type: Int) {
        // Only 1 and 2 start a request; any other type does nothing and no LiveData is touched.
        if (type == 1) {
            luckyOrdinaryChest()
        }
        if (type == 2) {
            luckyLuxuryChest()
        }
    }

    /**
     * 翻牌
     */
    fun luckyFlop(position: Int) {
        dispose.add(luckyFlop(position, ViewModelSubscribe(luckyFlopLiveData)))
    }

    /**
     * 转盘获取转盘的格子数据
     */
    fun luckyTurntable(page: Int = 18) {
        // page defaults to 18 and is passed through unchanged.
        dispose.add(luckyTurntable(page, ViewModelSubscribe(luckyGridListLiveData)))
    }

    /**
     * 转动转盘
     */
    fun luckyTurntableWinningThePrize() {
        // Spinning reports to luckyGridLiveData, kept separate from the grid list loaded by
        // luckyTurntable.
        dispose.add(
            luckyTurntableWinningThePrize(ViewModelSubscribe(luckyGridLiveData)))
    }
}
