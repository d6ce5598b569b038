package dragdrop

/** Drag events of the DragDropSwipe list stand-in (see DragDropSwipeRecyclerView). */
interface ItemDragListener<T> {
    fun onItemDragged(previousPosition: Int, newPosition: Int, item: T)
    fun onItemDropped(initialPosition: Int, finalPosition: Int, item: T)
}
