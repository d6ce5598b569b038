/*
 * A swipe listener that takes no action and returns false for every swiped item, whatever its
 * position or direction.
 */
package com.dralavo.davinci.editor

import com.dralavo.davinci.widget.dragdropswiperecyclerview.DragDropSwipeRecyclerView.ListOrientation
import dragdrop.ItemSwipeListener

class EditItemSwipeListener : ItemSwipeListener<String> {
    override fun onItemSwiped(pos: Int, direction: ListOrientation.DirectionFlag, item: String): Boolean {
        return false
    }
}
