/*
 * Supplies the DiffUtil callback for SegmentAdapter's ListAdapter. Two records count as the same
 * row when their createdAt values match, and as unchanged when they are equal. A record with the
 * same createdAt but different contents is therefore rebound in place.
 */
@file:JvmName("SegmentAdapterKt")

package com.dralavo.davinci.editor.segment

import androidx.recyclerview.widget.DiffUtil
import ObriLix.ItemRecord

internal val itemCallback = object : DiffUtil.ItemCallback<ItemRecord>() {
    /**
     * 作用：在list有更新内容时，判断内容是否相同。
     */
    override fun areContentsTheSame(oldItem: ItemRecord, newItem: ItemRecord): Boolean {
        return oldItem == newItem
    }

    /**
     * 作用：判断是否同一对象。
     */
    override fun areItemsTheSame(oldItem: ItemRecord, newItem: ItemRecord): Boolean {
        return oldItem.createdAt == newItem.createdAt
    }
}
