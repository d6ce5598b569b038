/*
 * Binds background items to grid cells through a multi-type adapter, choosing the layout from item
 * type. Type 0 cells show download state from DeBitmapLoader, an ad lock for non-VIP users, a
 * selection marker, a title and a cover loaded with Glide. Type 3 cells only load the image stored
 * in extra. setSelectedItem records the chosen item and rebinds every row.
 */
package com.dralavo.davinci.editor.adapter

import android.view.View
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavo.davinci.R
import com.dralavo.davinci.editor.bg.BgListFragment
import com.dralavo.davinci.editor.module.bean.BgItem
import com.dralavo.davinci.editor.module.bean.LockType
import com.dralavo.davinci.util.DeBitmapLoader
import com.xdavinci.config.AdConfigUtil

class BgListAdapter(private val fragment: BgListFragment) : BaseMultiItemQuickAdapter<BgItem, BaseViewHolder>(null) {
    private var selectedItem: BgItem? = null

    init {
        // Three layouts are registered, but convert binds only types 0 and 3, so type 2 cells keep
        // their layout as inflated.
        addItemType(0, R.layout.de_item_bg)
        addItemType(2, R.layout.de_item_bg_local)
        addItemType(3, R.layout.de_item_bg_local_image)
    }

    override fun convert(helper: BaseViewHolder, item: BgItem?) {
        if (item == null) return
        when (item.type) {
            0 -> {
                // Only a network URL is passed to the loader; any other bgUrl becomes null.
                val isNetUrl = URLUtil.isNetworkUrl(item.bgUrl)
                val url = if (isNetUrl) item.bgUrl else null
                // Three exclusive states: cached hides all download views, downloading shows the
                // mask and spinner, and otherwise only the download icon shows.
                if (DeBitmapLoader.instance.isCached(url)) {
                    helper.setVisible(R.id.downloadIv, false)
                    helper.setVisible(R.id.loadingMask, false)
                    helper.setVisible(R.id.loadingPb, false)
                } else if (DeBitmapLoader.instance.isDownloading(url)) {
                    helper.setVisible(R.id.downloadIv, false)
                    helper.setVisible(R.id.loadingMask, true)
                    helper.setVisible(R.id.loadingPb, true)
                } else {
                    helper.setVisible(R.id.downloadIv, true)
                    helper.setVisible(R.id.loadingMask, false)
                    helper.setVisible(R.id.loadingPb, false)
                }
                var isLocked = false
                // VIP users never see the lock; for others, an item is locked only when biRequired
                // equals that of AD_LOCK.
                if (!AdConfigUtil.isVip()) {
                    isLocked = item.biRequired == LockType.AD_LOCK.biRequired
                }
                helper.setVisible(R.id.lockIv, isLocked)
                // Selection is matched by id, so an equal-id copy of the item still shows as
                // selected; with no selection every marker is hidden.
                if (null != selectedItem) {
                    if (item.id == selectedItem?.id) {
                        helper.getView<View>(R.id.selectedStatusView).visibility = View.VISIBLE
                    } else {
                        helper.getView<View>(R.id.selectedStatusView).visibility = View.GONE
                    }
                } else {
                    helper.getView<View>(R.id.selectedStatusView).visibility = View.GONE
                }
                helper.getView<TextView>(R.id.bgTv).text = item.title
                Glide.with(fragment).load(item.coverUrl)
                    .placeholder(R.drawable.de_bg_item)
                    .into(helper.getView<ImageView>(R.id.bgIv))
            }
            // Type 3 rows show the image from extra, with the same placeholder as type 0.
            3 -> Glide.with(fragment).load(item.extra)
                .placeholder(R.drawable.de_bg_item)
                .into(helper.getView<ImageView>(R.id.bgIv))
        }
    }

    /**
     * Rebinds every row so the old marker is hidden and the new one shown.
     */
    fun setSelectedItem(item: BgItem?) {
        selectedItem = item
        notifyDataSetChanged()
    }
}
