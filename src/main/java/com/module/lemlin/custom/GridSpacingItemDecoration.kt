/*
 * Gives items of a spanCount-column grid evenly sized gaps and can add the gap around the outer
 * edges. When isHeader is true, adapter position 0 gets no offsets and every later item is indexed
 * one less. This keeps the column maths aligned to the grid.
 */
package com.module.lemlin.custom

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/*
 * 提供一个 RecyclerView.ItemDecoration 用于控制网格视图里面的任意两个元素的间隙
 * [includeEdge] : 是否包含四边间隙
 */
class GridSpacingItemDecoration(
    private var spanCount: Int,
    private val spacing: Int,
    private val isHeader: Boolean = false,
    private val includeEdge: Boolean = true
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view)
        val header = if (isHeader) 1 else 0
        val index = position - header
        if (header == 1 && index < 0) {
            return
        }
        val column = index % spanCount
        if (includeEdge) {
            // Each column's left and right offsets add up to spacing across neighbours. For
            // example, with spacing 10 and 3 columns, columns get 10/3, 7/6 and 4/10, so every
            // inner gap is 10.
            outRect.left = spacing - column * spacing / spanCount
            outRect.right = (column + 1) * spacing / spanCount
            if (index < spanCount) { // top edge
                outRect.top = spacing
            }
            outRect.bottom = spacing // item bottom
        } else {
            outRect.left = spacing * column / spanCount
            outRect.right = spacing - (column + 1) * spacing / spanCount
            // Without edges, only rows after the first get a top gap.
            if (index >= spanCount) { // item top
                outRect.top = spacing
            }
        }
    }
}
