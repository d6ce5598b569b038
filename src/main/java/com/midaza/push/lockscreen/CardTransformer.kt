/*
 * Shrinks ViewPager pages as they move away from the center position, using one factor for both
 * axes so that each page keeps its proportions.
 */
package com.midaza.push.lockscreen

import android.view.View
import androidx.viewpager.widget.ViewPager

class CardTransformer : ViewPager.PageTransformer {
    private var pageOffset = 0f

    override fun transformPage(page: View, position: Float) {
        pageOffset = position
        // Positions more than one page away are clamped, so offscreen pages stay at the smallest
        // scale. For example, -0.5 gives 0.5 × 0.2 + 0.8 = 0.9.
        if (pageOffset < -1) {
            pageOffset = -1f
        } else if (pageOffset > 1) {
            pageOffset = 1f
        }

        // Scale from 0.8 at the edges up to 1.0 in the center
        val scale = if (pageOffset < 0) {
            (1 + pageOffset) * 0.19999999f + 0.8f
        } else {
            (1 - pageOffset) * 0.19999999f + 0.8f
        }

        page.scaleX = scale
        page.scaleY = scale
    }
}
