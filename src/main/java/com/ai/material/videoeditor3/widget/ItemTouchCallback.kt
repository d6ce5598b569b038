/*
 * Sets up drag reordering for a RecyclerView: a drag starts on long press, moves only left and
 * right, and swiping is turned off. Each move passes the source and target adapter positions to
 * the listener, which handles the data change. The dragged item scales to 1.2x when selected and
 * back to 1.0x on release, and the listener hears when a drag starts and ends. The listener is
 * lateinit and must be set before ItemTouchHelper calls back, or an
 * UninitializedPropertyAccessException is thrown.
 */
package com.ai.material.videoeditor3.widget

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * 列表拖动排序
 */
class ItemTouchCallback : ItemTouchHelper.Callback() {
    lateinit var listener: ItemActionListener

    /**
     * 禁用滑动
     */
    override fun isItemViewSwipeEnabled(): Boolean {
        return false
    }

    override fun isLongPressDragEnabled(): Boolean {
        return true
    }

    /**
     * 初始化动作，包含方向和拖拽
     */
    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int {
        // The first argument holds the drag directions and the second the swipe directions, where
        // 0 means no swipe.
        return makeMovementFlags(
            ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT,
            0
        )
    }

    /**
     * 拖动到新位置时的操作
     *
     * @param recyclerView recyclerView
     * @param source       当前拖动的view
     * @param target       目标位置的view
     * @return true or false
     */
    override fun onMove(
        recyclerView: RecyclerView,
        source: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // Returning true tells ItemTouchHelper that the move was accepted; the change to the
        // adapter's data is left to the listener.
        listener.onItemMoved(source.adapterPosition, target.adapterPosition)
        return true
    }

    /**
     * 左滑右滑的操作
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, i: Int) {
    }

    /**
     * 选择状态改变，也就是被select与unSelec的改变
     */
    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        // ItemTouchHelper passes a null holder when the selection returns to ACTION_STATE_IDLE, so
        // it goes straight to super.
        if (viewHolder == null) {
            super.onSelectedChanged(viewHolder, actionState)
            return
        }
        // With swiping disabled, any non-idle state here is a drag; both axes scale up together
        // over 100 ms.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            val valueAnimatorX: ObjectAnimator =
                ObjectAnimator.ofFloat(viewHolder.itemView, "scaleX", 1.0f, 1.2f)
            val valueAnimatorY: ObjectAnimator =
                ObjectAnimator.ofFloat(viewHolder.itemView, "scaleY", 1.0f, 1.2f)
            val animatorSet = AnimatorSet()
            animatorSet.duration = 100
            animatorSet.playTogether(valueAnimatorX, valueAnimatorY)
            animatorSet.start()
            listener.onItemSelected(viewHolder)
        }
        super.onSelectedChanged(viewHolder, actionState)
    }

    /**
     * 手梢释放之后的状态
     */
    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        viewHolder.itemView.alpha = 1.0f
        val valueAnimatorX: ObjectAnimator =
            ObjectAnimator.ofFloat(viewHolder.itemView, "scaleX", 1.2f, 1.0f)
        val valueAnimatorY: ObjectAnimator =
            ObjectAnimator.ofFloat(viewHolder.itemView, "scaleY", 1.2f, 1.0f)
        val animatorSet = AnimatorSet()
        animatorSet.duration = 100
        animatorSet.playTogether(valueAnimatorX, valueAnimatorY)
        animatorSet.start()
        // adapterPosition is RecyclerView.NO_POSITION (-1) if the holder is no longer bound to an
        // adapter item, and the listener then receives -1.
        listener.onItemCleared(viewHolder.adapterPosition, viewHolder.itemView)
    }

    /**
     * The three callbacks follow a drag in order: onItemSelected when it starts, onItemMoved
     * possibly many times as the item crosses others, and onItemCleared on release.
     */
    interface ItemActionListener {
        /**
         * 当item拖动到新位置的时候
         */
        fun onItemMoved(from: Int, to: Int)

        /**
         * 当item拖动结束的时候
         */
        fun onItemCleared(position: Int, title:View)

        /**
         * 当item开始拖动的时候
         */
        fun onItemSelected(viewHolder: RecyclerView.ViewHolder)
    }
}
