/*
 * Binds layer entries to a drag-and-drop list, each row showing text or a Glide-loaded image plus
 * a drag handle. One row at a time is highlighted by selectedIndex. Binding that row also calls
 * the listener set through setOnItemSelected, so selection reports come from binding and not from
 * taps.
 */
package com.dralavo.davinci.editor.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.dralavo.davinci.R
import com.dralavo.davinci.editor.pojo.track.ResActionWrapper
import com.dralavo.davinci.widget.dragdropswiperecyclerview.DragDropSwipeAdapter

class DragLayerAdapter(dataSet: List<ResActionWrapper> = emptyList()) :
    DragDropSwipeAdapter<ResActionWrapper, DragLayerAdapter.ViewHolder>(dataSet) {

    /**
     * Looks up the text, drag handle and image views once per row.
     */
    class ViewHolder(itemView: View) : DragDropSwipeAdapter.ViewHolder(itemView) {

        val textView: TextView = itemView.findViewById(R.id.item_text)
        val dragView: View = itemView.findViewById(R.id.drag_view)
        val imageView: ImageView = itemView.findViewById(R.id.item_img)
    }

    override fun getViewHolder(itemLayout: View): ViewHolder {
        return ViewHolder(itemLayout)
    }

    /**
     * Dragging starts only from the handle view, not from the whole row.
     */
    override fun getDragView(item: ResActionWrapper, viewHolder: ViewHolder, position: Int): View? {
        return viewHolder.dragView
    }

    override fun onBindViewHolder(item: ResActionWrapper, viewHolder: ViewHolder, position: Int) {
        // Type 2 rows show their text; other rows with no resPath show their type number, e.g.
        // "1"; the rest show only the image.
        if (item.type == 2) {
            viewHolder.textView.text = item.text
            viewHolder.imageView.visibility = View.GONE
        } else if (TextUtils.isEmpty(item.resPath)) {
            viewHolder.textView.text = item.type.toString()
            viewHolder.imageView.visibility = View.GONE
        } else {
            // Clearing the text matters because recycled rows may still hold text from an earlier
            // item.
            viewHolder.textView.text = ""
            viewHolder.imageView.visibility = View.VISIBLE
            Glide.with(viewHolder.itemView.context)
                .load(item.resPath)
                .into(viewHolder.imageView)
        }

        if (selectedIndex == position) {
            viewHolder.textView.setBackgroundResource(R.drawable.de_bg_white_select)
            // Runs on each bind of the selected row, so a rebind of that row reports the same
            // position again.
            onItemSelected?.invoke(position, item)
        } else {
            viewHolder.textView.setBackgroundResource(R.drawable.de_bg_white2)
        }
    }

    /**
     * Starts at 0, so the first row is highlighted before any call to setSelectedIndex.
     */
    private var selectedIndex = 0
    private var onItemSelected: ((Int, ResActionWrapper?) -> Unit)? = null

    fun setSelectedIndex(index: Int) {
        // Setting the current index again skips the full refresh, and with it the listener call.
        if (index != selectedIndex) {
            selectedIndex = index
            notifyDataSetChanged()
        }
    }

    fun setOnItemSelected(listener: ((Int, ResActionWrapper?) -> Unit)?) {
        onItemSelected = listener
    }
}
