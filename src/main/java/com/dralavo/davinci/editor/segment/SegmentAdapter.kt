/*
 * Shows ItemRecord entries as thumbnails in a RecyclerView, with one special entry shown in a
 * separate "add" layout. An entry gets that layout when its createdAt equals the createdAt of
 * ItemRecord.ADD_ITEM. getItemViewType picks view type 1 for that entry and 0 otherwise, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder loads the record's file
 * through Glide, marks the row equal to selectedItem and forwards clicks to listener. List diffing
 * relies on itemCallback.
 */
package com.dralavo.davinci.editor.segment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dralavo.davinci.R
import ObriLix.ItemRecord
import java.io.File

class SegmentAdapter(private val context: Context) : ListAdapter<ItemRecord, SegmentAdapter.SegmentViewHolder>(itemCallback) {

    private val inflater = LayoutInflater.from(context)

    var selectedItem: ItemRecord? = null
        set(value) {
            field = value
            // Every row is rebound because both the previously selected row and the newly selected
            // row must update their marker.
            notifyDataSetChanged()
        }

    interface OnSegmentClickListener {
        fun onItemClick(item: ItemRecord, position: Int)
    }

    var listener: OnSegmentClickListener? = null

    override fun onBindViewHolder(holder: SegmentViewHolder, position: Int) {
        val item = getItem(position)
        val viewType = getItemViewType(position)
        if (viewType != 1) {
            // The record's name is used as a file path, and a missing name or missing file leads
            // to the else branch.
            val file = item?.name?.let { File(it)}

            if (file != null && file.exists()) {
                val request = Glide.with(context).asDrawable()
                    .load(file)
                request.into(holder.imageView!!)
            } else {
                // Clearing the image keeps a recycled holder from showing the thumbnail of an
                // earlier row.
                holder.imageView?.setImageBitmap(null)
            }

            holder.usingView?.visibility = if (selectedItem == item) View.VISIBLE else View.GONE
        }
        holder.itemView.setOnClickListener { dispatchItemClick(item, viewType, it) }
    }

    private fun dispatchItemClick(item: ItemRecord, viewType: Int, view: View) {
        // The listener's position argument receives the view type, so it gets 1 for the add entry
        // and 0 for any other entry.
        listener?.onItemClick(item, viewType)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SegmentViewHolder {
        return if (viewType == 1) {
            val view = inflater.inflate(R.layout.de_item_segment_item_add, parent, false)
            SegmentViewHolder(view, viewType)
        } else {
            val view = inflater.inflate(R.layout.de_item_segment_item, parent, false)
            SegmentViewHolder(view, viewType)
        }

    }

    class SegmentViewHolder(itemView: View, viewType: Int) : RecyclerView.ViewHolder(itemView) {
        var imageView: ImageView? = null
        var usingView: View? = null

        init {
            if (viewType == 0) {
                // Only type-0 holders look up these views, so type-1 holders keep null fields,
                // which is why binding uses safe calls.
                imageView = itemView.findViewById(R.id.segmentIv)
                usingView = itemView.findViewById(R.id.isUsingView)
            }
        }

    }

    override fun getItemViewType(position: Int): Int {
        // createdAt serves as the identity key, the same key itemCallback uses.
        return if (ItemRecord.ADD_ITEM.createdAt == getItem(position).createdAt) 1 else 0
    }


}
