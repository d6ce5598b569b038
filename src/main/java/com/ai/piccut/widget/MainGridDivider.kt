/*
 * Pads items of a two-column RecyclerView grid, choosing the column from the parity of the item's
 * adapter position.
 */
package com.ai.piccut.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dralavo.commonutil.util.DisplayUtils

/**
 * item 分隔
 */
class MainGridDivider : RecyclerView.ItemDecoration() {

    private val edgePadding by lazy { DisplayUtils.dipToPixels(20f) }
    private val verticalPadding by lazy { DisplayUtils.dipToPixels(12f) }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)

        val position = parent.getChildAdapterPosition(view)

        // Even positions get 20dp left and 6dp right, and odd ones the mirror, so columns meet
        // 12dp apart. Because -1 % 2 is -1, an unbound view keeps super's offsets.
        when (position % 2) {
            0 -> {
                outRect.set(edgePadding, verticalPadding / 2, verticalPadding / 2, verticalPadding / 2)
            }
            1 -> {
                outRect.set(verticalPadding / 2, verticalPadding / 2, edgePadding, verticalPadding / 2)
            }
        }
    }
}
