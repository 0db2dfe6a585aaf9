package com.module.lemlin.custom

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/*
 * 提供一个 RecyclerView.ItemDecoration 用于控制网格视图里面的任意两个元素的间隙
 * [isEdge] : 是否包含四边间隙
 */
class SpacingItemDecoration(
        private val nSpan: Int = 1,
        private val vGap: Int = 0,
        private val hGap: Int = 0,
        private val isHead: Boolean = false,
        private val isEdge: Boolean = true) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val head = if (isHead) 1 else 0
        val index = position - head
        // The header item keeps zero offsets and does not count as column zero.
        if (head == 1 && index < 0) {
            return
        }
        val column = index % nSpan
        if (isEdge) {
            // hGap is split so that every column's left plus right is equal. With nSpan 2 and hGap
            // 20, the left/right offsets are 20/10 and 10/20.
            outRect.left = hGap - column * hGap / nSpan
            outRect.right = (column + 1) * hGap / nSpan
            if (index < nSpan) { // top edge
                outRect.top = vGap
            }
            outRect.bottom = vGap // item bottom
        } else {
            // Without edges, the first and last columns touch the parent. With nSpan 2 and hGap
            // 20, the left/right offsets are 0/10 and 10/0.
            outRect.left = hGap * column / nSpan
            outRect.right = hGap - (column + 1) * hGap / nSpan
            if (index >= nSpan) { // item top
                outRect.top = vGap
            }
            // Rows are kept apart by the top gap alone, so the last row touches the parent.
            outRect.bottom = 0
        }
    }
}
