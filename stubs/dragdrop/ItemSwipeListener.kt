package dragdrop

import com.dralavo.davinci.widget.dragdropswiperecyclerview.DragDropSwipeRecyclerView.ListOrientation

/** Swipe events of the DragDropSwipe list stand-in; true keeps the row, false removes it. */
interface ItemSwipeListener<T> {
    fun onItemSwiped(position: Int, direction: ListOrientation.DirectionFlag, item: T): Boolean
}
