/*
 * Binds the rows of a list with several row types. Type-1 rows show a cover image loaded with
 * Glide, a loading overlay that follows the download state of the item's zip, a lock icon and a
 * selection marker. The adapter keeps the selected item and compares it by id each time a row is
 * bound.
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

class TextListAdapter(private val fragment: Fragment) :
    BaseMultiItemQuickAdapter<MaterialItem, BaseViewHolder>(null) {
    /**
     * The base adapter picks each row's layout from the item's itemType, so type 1 and type 3 rows
     * inflate different layouts.
     */
    init {
        addItemType(1, R.layout.de_item_sticker)
        addItemType(3, R.layout.de_item_sticker_local)
    }

    override fun convert(helper: BaseViewHolder, item: MaterialItem?) {
        if (item == null) {
            return
        }
        // Only type-1 rows get their views set here. The cache check runs first, so a cached zip
        // hides the overlay even if a download is also reported for it. The overlay shows only
        // while an uncached zip is downloading.
        if (item.itemType == 1) {
            if (DeBitmapLoader.isCached(item.zipUrl)) {
                helper.setVisible(R.id.loadingMask, false)
                helper.setVisible(R.id.loadingPb, false)
            } else if (DeBitmapLoader.isDownloading(item.zipUrl)) {
                helper.setVisible(R.id.loadingMask, true)
                helper.setVisible(R.id.loadingPb, true)
            } else {
                helper.setVisible(R.id.loadingMask, false)
                helper.setVisible(R.id.loadingPb, false)
            }
            // In debug mode the lock icon is hidden whatever hadLock() returns.
            helper.setVisible(
                R.id.lockIv,
                if (AdConfigUtil.isDebugMode) false else item.hadLock()
            )
            // Rows match the selection by id, not by instance. With no selection, every row hides
            // its marker.
            if (null != selectedItem) {
                if (item.id == selectedItem?.id) {
                    helper.getView<View>(R.id.selectedStatusView).visibility = View.VISIBLE
                } else {
                    helper.getView<View>(R.id.selectedStatusView).visibility = View.GONE
                }
            } else {
                helper.getView<View>(R.id.selectedStatusView).visibility = View.GONE
            }
            // Rows are recycled, so the caption is cleared on every bind.
            helper.getView<TextView>(R.id.stickerTv).text = ""
            // The request is tied to the fragment's lifecycle, and the placeholder shows until the
            // cover loads.
            Glide.with(fragment).load(item.cover)
                .placeholder(R.drawable.de_bg_item)
                .into(helper.getView<ImageView>(R.id.stickerIv))
        }
    }

    private var selectedItem: MaterialItem? = null

    /**
     * Setting the selection does not redraw any row; the marker changes only when a row is next
     * bound.
     */
    fun setSelectedItem(item: MaterialItem?) {
        selectedItem = item
    }
}
