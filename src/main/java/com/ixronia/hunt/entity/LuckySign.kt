package com.ixronia.hunt.entity

/**
 * description : 幸运签到
 */
data class LuckySign(
        val image:String,
        val num:Int,
        val text:String,
        val double_switch:Int,
        val id:Int
)
