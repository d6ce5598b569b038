package com.dralavo.davinci.editor

import com.dralavo.davinci.widget.dragdropswiperecyclerview.listener.OnItemSwipeListener

class EditItemSwipeListener : OnItemSwipeListener<String> {
    /**
     * Takes no action on any swipe and always returns false.
     */
    override fun onItemSwipe(pos: Int, direction: OnItemSwipeListener.SwipeDirection, item: String): Boolean {
        return false
    }
}
