package com.dralavo.davinci.widget.dragdropswiperecyclerview

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Stand-in for the DragDropSwipe library's adapter (see DragDropSwipeRecyclerView): holds the
 * rows, inflates the list's item layout, starts a drag from the row's drag view, moves, drops and
 * swipes rows and reports them to the list's listeners.
 */
abstract class DragDropSwipeAdapter<T, U : DragDropSwipeAdapter.ViewHolder>(dataSet: List<T> = emptyList()) :
    RecyclerView.Adapter<U>() {

    open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private val items = dataSet.toMutableList()
    private var list: DragDropSwipeRecyclerView? = null
    private var dragFrom = -1

    protected abstract fun getViewHolder(itemLayout: View): U
    protected abstract fun getDragView(item: T, viewHolder: U, position: Int): View?
    protected abstract fun onBindViewHolder(item: T, viewHolder: U, position: Int)

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        list = recyclerView as? DragDropSwipeRecyclerView
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): U =
        getViewHolder(LayoutInflater.from(parent.context).inflate(list?.itemLayoutId ?: 0, parent, false))

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: U, position: Int) {
        val item = items[position]
        getDragView(item, holder, position)?.setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                dragFrom = holder.adapterPosition
                list?.touchHelper?.startDrag(holder)
            }
            false
        }
        onBindViewHolder(item, holder, position)
    }

    fun addItem(item: T) {
        items.add(item)
        notifyItemInserted(items.size - 1)
    }

    fun removeItem(position: Int) {
        items.removeAt(position)
        notifyItemRemoved(position)
    }

    @Suppress("UNCHECKED_CAST")
    internal fun moveItem(from: Int, to: Int) {
        if (from < 0 || to < 0) return
        items.add(to, items.removeAt(from))
        notifyItemMoved(from, to)
        (list?.dragListener as? dragdrop.ItemDragListener<T>)?.onItemDragged(from, to, items[to])
    }

    @Suppress("UNCHECKED_CAST")
    internal fun dropItem(position: Int) {
        val from = dragFrom
        dragFrom = -1
        if (from < 0 || position < 0) return
        (list?.dragListener as? dragdrop.ItemDragListener<T>)?.onItemDropped(from, position, items[position])
    }

    @Suppress("UNCHECKED_CAST")
    internal fun swipeItem(position: Int, direction: DragDropSwipeRecyclerView.ListOrientation.DirectionFlag) {
        val item = items[position]
        val handled = (list?.swipeListener as? dragdrop.ItemSwipeListener<T>)?.onItemSwiped(position, direction, item) ?: false
        if (handled) notifyItemChanged(position) else removeItem(position)
    }
}
