package com.ixronia.hunt.entity

/**
 * OpenInstall install/wake-up data. type "1": cart_id is the inviter (parent id); "2": receive
 * the card given under give_id; "3": give card cart_id to user_id.
 */
data class SchemeData(
    val type: String? = null,
    val cart_id: String? = null,
    val image: String? = null,
    val give_id: String? = null,
    val user_id: String? = null
)
