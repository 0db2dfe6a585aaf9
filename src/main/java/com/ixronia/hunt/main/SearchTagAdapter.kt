/*
 * Binds each history string into tvSearchTag and registers that view for child clicks, so taps
 * reach the activity's listener.
 */
package com.ixronia.hunt.main

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixronia.hunt.R

class SearchTagAdapter(res: Int) : BaseQuickAdapter<String, BaseViewHolder>(res) {
    init {
        addChildClickViewIds(R.id.tvSearchTag)
    }

    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.tvSearchTag, item)
    }
}
