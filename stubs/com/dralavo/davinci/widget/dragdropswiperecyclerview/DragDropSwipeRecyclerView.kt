package com.dralavo.davinci.widget.dragdropswiperecyclerview

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.dralavo.davinci.R
import dragdrop.ItemDragListener
import dragdrop.ItemSwipeListener
import dragdrop.ListScrollListener

/**
 * Stand-in for the DragDropSwipe library's list (not served by a registry here), with the members
 * the editor calls: rows of the XML attribute item_layout, dragged by the adapter's drag view
 * along the list orientation, swiped in the directions left enabled, drag/swipe/scroll listeners.
 */
open class DragDropSwipeRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    enum class ListOrientation(val dragFlags: Int, val swipeFlags: Int) {
        VERTICAL_LIST_WITH_VERTICAL_DRAGGING(ItemTouchHelper.UP or ItemTouchHelper.DOWN, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT),
        HORIZONTAL_LIST_WITH_HORIZONTAL_DRAGGING(ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, ItemTouchHelper.UP or ItemTouchHelper.DOWN);

        enum class DirectionFlag(val value: Int) {
            UP(ItemTouchHelper.UP), DOWN(ItemTouchHelper.DOWN), LEFT(ItemTouchHelper.LEFT), RIGHT(ItemTouchHelper.RIGHT)
        }
    }

    val itemLayoutId: Int
    var orientation: ListOrientation = ListOrientation.VERTICAL_LIST_WITH_VERTICAL_DRAGGING
    var swipeListener: ItemSwipeListener<*>? = null
    var dragListener: ItemDragListener<*>? = null
    var scrollListener: ListScrollListener? = null
    private var disabledSwipe = 0
    internal val touchHelper: ItemTouchHelper

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.DragDropSwipeRecyclerView)
        itemLayoutId = a.getResourceId(R.styleable.DragDropSwipeRecyclerView_item_layout, 0)
        a.recycle()
        touchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
            override fun getMovementFlags(rv: RecyclerView, vh: ViewHolder): Int =
                makeMovementFlags(orientation.dragFlags, orientation.swipeFlags and disabledSwipe.inv())

            override fun isLongPressDragEnabled() = false

            override fun onMove(rv: RecyclerView, vh: ViewHolder, target: ViewHolder): Boolean {
                val adapter = adapter as? DragDropSwipeAdapter<*, *> ?: return false
                adapter.moveItem(vh.adapterPosition, target.adapterPosition)
                return true
            }

            override fun onSwiped(vh: ViewHolder, direction: Int) {
                val adapter = adapter as? DragDropSwipeAdapter<*, *> ?: return
                val flag = ListOrientation.DirectionFlag.values().first { it.value == direction }
                adapter.swipeItem(vh.adapterPosition, flag)
            }

            override fun clearView(rv: RecyclerView, vh: ViewHolder) {
                super.clearView(rv, vh)
                (adapter as? DragDropSwipeAdapter<*, *>)?.dropItem(vh.adapterPosition)
            }
        })
        touchHelper.attachToRecyclerView(this)
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
                scrollListener?.onListScrollStateChanged(when (newState) {
                    SCROLL_STATE_IDLE -> ListScrollListener.ScrollState.IDLE
                    SCROLL_STATE_DRAGGING -> ListScrollListener.ScrollState.DRAGGING
                    else -> ListScrollListener.ScrollState.SETTLING
                })
            }

            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                val horizontal = orientation == ListOrientation.HORIZONTAL_LIST_WITH_HORIZONTAL_DRAGGING
                val d = if (horizontal) dx else dy
                if (d == 0) return
                scrollListener?.onListScrolled(when {
                    horizontal && d > 0 -> ListScrollListener.ScrollDirection.RIGHT
                    horizontal -> ListScrollListener.ScrollDirection.LEFT
                    d > 0 -> ListScrollListener.ScrollDirection.DOWN
                    else -> ListScrollListener.ScrollDirection.UP
                }, Math.abs(d))
            }
        })
    }

    fun disableSwipeDirection(direction: ListOrientation.DirectionFlag) {
        disabledSwipe = disabledSwipe or direction.value
    }
}
