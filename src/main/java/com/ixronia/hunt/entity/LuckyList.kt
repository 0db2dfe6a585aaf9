/*
 * `list` defaults to an empty ArrayList, so callers may omit it, while point and user_num must
 * always be given.
 */
package com.ixronia.hunt.entity

import java.util.ArrayList

data class LuckyList(
        val list: List<LuckyGridList> = ArrayList(),
        val point: Int,
        val user_num: Int
)
