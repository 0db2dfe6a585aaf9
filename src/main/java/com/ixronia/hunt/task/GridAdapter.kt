package com.ixronia.hunt.task

import android.view.View
import android.widget.ImageView
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.module.lemlin.base.loadCropImage
import com.ixronia.hunt.R
import com.ixronia.hunt.app.AppConstance
import com.ixronia.hunt.entity.LuckyGridList

/**
 * The 18 prizes on the ring of a 5-column, 6-row grid (GridSpanSizeLookup). Adapter slots run in
 * reading order; the server's order runs clockwise round the ring from the top-left cell.
 */
class GridAdapter(layoutResId: Int) : BaseQuickAdapter<LuckyGridList, BaseViewHolder>(layoutResId) {

    /** The highlighted slot. */
    var selectedPosition = 0
        set(value) {
            field = value
            // Rebinds every slot, so the old highlight clears as the new one appears.
            notifyDataSetChanged()
        }

    /** The server index shown in each slot. */
    private val ring = intArrayOf(0, 1, 2, 3, 4, 17, 5, 16, 6, 15, 7, 14, 8, 13, 12, 11, 10, 9)

    /** Server index of the prize in slot [slot]. */
    fun currentPosition(slot: Int): Int = ring[slot]

    /** Slot of the prize at server index [index]. */
    fun reversePosition(index: Int): Int = ring.indexOf(index)

    override fun convert(holder: BaseViewHolder, item: LuckyGridList) {
        // square cells of a fifth of the grid's width (the screen less 60dp of margins)
        val size = (ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(60F)) / 5 - ConvertUtils.dp2px(4F)
        // For example, a 1080px screen at density 3 gives (1080 - 180) / 5 - 12 = 168px.
        holder.getView<View>(R.id.llTaskGridItem).layoutParams.apply {
            width = size
            height = size
        }
        holder.setBackgroundColor(
            R.id.llTaskGridItem,
            ColorUtils.getColor(if (holder.layoutPosition == selectedPosition) R.color.colorMain else R.color.FF_390060)
        )
        holder.setText(R.id.tvTaskGridTitle, item.title)
        val image = item.image
        holder.getView<ImageView>(R.id.ivTaskGridIcon)
            .loadCropImage((if (image.take(5).contains("http")) "" else AppConstance.URL_IMAGE) + image)
    }
}
