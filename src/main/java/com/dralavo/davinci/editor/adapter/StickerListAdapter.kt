/*
 * Binds sticker items to grid cells through a multi-type adapter. Type 1 cells show loading state
 * for the sticker's zip from DeBitmapLoader, a lock for non-VIP users, a selection marker and a
 * cover loaded with Glide. The selection kept by setSelectedItem is read only while rows bind.
 */
package com.dralavo.davinci.editor.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavo.davinci.R
import com.dralavo.davinci.editor.pojo.MaterialItem
import com.dralavo.davinci.util.DeBitmapLoader
import com.xdavinci.config.AdConfigUtil

class StickerListAdapter(private val fragment: Fragment) :
    BaseMultiItemQuickAdapter<MaterialItem, BaseViewHolder>(null) {
    private var selectedItem: MaterialItem? = null

    init {
        // Type 3 has a layout, but convert binds only type 1, so type 3 cells keep their layout as
        // inflated.
        addItemType(1, R.layout.de_item_sticker)
        addItemType(3, R.layout.de_item_sticker_local)
    }

    override fun convert(helper: BaseViewHolder, item: MaterialItem?) {
        if (item == null) return
        when (item.itemType) {
            1 -> {
                // State is keyed by zipUrl; a cached or idle zip hides the mask and spinner, and
                // only a running download shows them.
                if (DeBitmapLoader.instance.isCached(item.zipUrl)) {
                    helper.setVisible(R.id.loadingMask, false)
                    helper.setVisible(R.id.loadingPb, false)
                } else if (DeBitmapLoader.instance.isDownloading(item.zipUrl)) {
                    helper.setVisible(R.id.loadingMask, true)
                    helper.setVisible(R.id.loadingPb, true)
                } else {
                    helper.setVisible(R.id.loadingMask, false)
                    helper.setVisible(R.id.loadingPb, false)
                }
                var isLocked = false
                if (!AdConfigUtil.isVip()) {
                    // For non-VIP users the lock comes from hadLock; VIP users never see it.
                    isLocked = item.hadLock()
                }
                helper.setVisible(R.id.lockIv, isLocked)
                // Selection is matched by id; with no selection every marker is hidden.
                if (null != selectedItem) {
                    if (item.id == selectedItem?.id) {
                        helper.getView<View>(R.id.selectedStatusView).visibility = View.VISIBLE
                    } else {
                        helper.getView<View>(R.id.selectedStatusView).visibility = View.GONE
                    }
                } else {
                    helper.getView<View>(R.id.selectedStatusView).visibility = View.GONE
                }
                // The label is always cleared, so sticker cells show only their cover.
                helper.getView<TextView>(R.id.stickerTv).text = ""
                Glide.with(fragment).load(item.cover)
                    .placeholder(R.drawable.de_bg_item)
                    .into(helper.getView<ImageView>(R.id.stickerIv))
            }
        }
    }

    /**
     * Does not refresh the list, so rows show the new selection only after the caller rebinds
     * them.
     */
    fun setSelectedItem(item: MaterialItem?) {
        selectedItem = item
    }

}
