package com.ixronia.hunt.entity

import com.module.lemlin.rxhttp.HttpServiceData

import java.util.ArrayList

/**
 * description : 幸运排行
 */
data class LuckyRankingResponse(
         val data: List<LuckyRanking> = ArrayList()
         ) : HttpServiceData()
