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
        val luckyGetLuckDraw = luckyGetLuckDraw(type, ViewModelSubscribe(luckyNumLiveData))
        dispose.add(luckyGetLuckDraw)
    }

    /**
     * 打开普通宝箱
     */
    private fun luckyOrdinaryChest() {
        // Both chest calls post to luckyGiftLiveData, so observers get one stream for either chest
        // type.
        val luckyOrdinaryChest =
            luckyOrdinaryChest(ViewModelSubscribe(luckyGiftLiveData))
        dispose.add(luckyOrdinaryChest)
    }

    /**
     * 打开稀世宝箱
     */
    private fun luckyLuxuryChest() {
        val luckyLuxuryChest = luckyLuxuryChest(ViewModelSubscribe(luckyGiftLiveData))
        dispose.add(luckyLuxuryChest)
    }

    /**
     * 打开宝箱 1普通 2稀世
     */
    fun luckyChest(type: Int) {
        // Only 1 (ordinary) and 2 (luxury) open a chest; any other value sends no request and
        // posts nothing.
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
        // position is sent as it is; the flop result arrives in luckyFlopLiveData.
        val luckyFlop = luckyFlop(position, ViewModelSubscribe(luckyFlopLiveData))
        dispose.add(luckyFlop)
    }

    /**
     * 转盘获取转盘的格子数据
     */
    fun luckyTurntable(page: Int = 18) {
        // The parameter named page defaults to 18 and is passed through to luckyTurntable
        // unchanged.
        val luckyTurntable = luckyTurntable(page, ViewModelSubscribe(luckyGridListLiveData))
        dispose.add(luckyTurntable)
    }

    /**
     * 转动转盘
     */
    fun luckyTurntableWinningThePrize() {
        // Each call sends one spin request; calls made quickly one after another each post their
        // own result to luckyGridLiveData.
        val luckyTurntableWinningThePrize =
            luckyTurntableWinningThePrize(ViewModelSubscribe(luckyGridLiveData))
        dispose.add(luckyTurntableWinningThePrize)
    }
}
