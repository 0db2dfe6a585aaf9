package com.ixronia.hunt.entity

import com.ixronia.hunt.R

import java.io.Serializable

/**
 * description : MainBean
 */
data class MainBean<out T : Enum<*>, E>(
    val name: Int = R.string.app_name,
    val badge: Int = 0,
    val icon: Int = 0,
    val type: T,
    var data: E? = null
) : Serializable
