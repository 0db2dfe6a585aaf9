package com.ixronia.hunt.entity

/**
 * description : 幸运领取
 */
data class LuckyReceive(
        val image:String,
        val num:Int,
        val text:String
)
