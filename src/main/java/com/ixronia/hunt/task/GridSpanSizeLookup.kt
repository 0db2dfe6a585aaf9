package com.ixronia.hunt.task

import androidx.recyclerview.widget.GridLayoutManager

/**
 * The ring of a 5-column grid: slots 0-4 fill the top row and 13-17 the bottom row; in the four
 * rows between, the left cell (5, 7, 9, 11) spans four columns so the right cell lands in the last
 * column, leaving the centre to the block laid over it.
 */
class GridSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
    /**
     * For example, slot 5 spans 4 and slot 6 takes 1, which fills the row's 5 columns.
     */
    override fun getSpanSize(position: Int): Int =
        if (position in 5..11 && position % 2 == 1) 4 else 1
}
