package dragdrop

/** Scroll events of the DragDropSwipe list stand-in (see DragDropSwipeRecyclerView). */
interface ListScrollListener {
    enum class ScrollState { IDLE, DRAGGING, SETTLING }
    enum class ScrollDirection { UP, DOWN, LEFT, RIGHT }

    fun onListScrollStateChanged(scrollState: ScrollState)
    fun onListScrolled(scrollDirection: ScrollDirection, distance: Int)
}
