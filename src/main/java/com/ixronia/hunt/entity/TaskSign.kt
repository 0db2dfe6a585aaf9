/*
 * Holds a SignList collection that defaults to empty, is_sign, and sign_num, which may be null.
 */
package com.ixronia.hunt.entity

data class TaskSign(
    val list: MutableList<SignList> = arrayListOf(),
    val sign_num:Int?,
    val is_sign: Int
)
