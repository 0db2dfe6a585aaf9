/*
 * Binds one ranking row per LuckyRanking item: nickname, count and a rank number. The top three
 * positions get distinct medal icons, and all other rows hide the icon.
 */
package com.ixronia.hunt.task

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixronia.hunt.R
import com.ixronia.hunt.entity.LuckyRanking

class GridRankingAdapter(layoutResId: Int) : BaseQuickAdapter<LuckyRanking, BaseViewHolder>(layoutResId) {

    override fun convert(holder: BaseViewHolder, item: LuckyRanking) {
        holder.setText(R.id.tvRankingNickname, item.nickname)
        holder.setText(R.id.tvRankingClearance, "${item.num}")
        // The rank is derived from the row's position rather than from the item, so position 0
        // shows "1" and the order follows the list as delivered.
        holder.setText(R.id.tvRankingRank, "${holder.layoutPosition + 1}")
        val iconView = holder.getView<ImageView>(R.id.tvRankingIcon)
        // The first three ranks show a medal icon
        when (holder.layoutPosition) {
            0 -> {
                iconView.visibility = View.VISIBLE
                iconView.setImageResource(R.mipmap.ic_23312)
            }
            1 -> {
                iconView.visibility = View.VISIBLE
                iconView.setImageResource(R.mipmap.ic_23313)
            }
            2 -> {
                iconView.visibility = View.VISIBLE
                iconView.setImageResource(R.mipmap.ic_23314)
            }
            else -> iconView.visibility = View.INVISIBLE
        }
    }
}
