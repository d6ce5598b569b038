/*
 * Binds MaterialItem rows for the effect grid. Each row gets an overlay state taken from the
 * bitmap loader, a lock badge for non-VIP users, a selection marker and its cover image. The
 * marker compares each row against selectedItem, which the caller sets, and the new choice appears
 * when rows are rebound.
 */
package com.dralavo.davinci.editor.effect.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavo.davinci.R
import com.dralavo.davinci.editor.pojo.MaterialItem
import com.dralavo.davinci.util.DeBitmapLoader
import com.xdavinci.config.AdConfigUtil

class EffectListAdapter(val fragment: Fragment) :
        BaseQuickAdapter<MaterialItem, BaseViewHolder>(R.layout.de_item_effect) {

    var selectedItem: MaterialItem? = null

    override fun convert(helper: BaseViewHolder, item: MaterialItem?) {
        item ?: return
        // If cached, all three overlays are hidden. If downloading, only the mask shows. Otherwise
        // all are hidden, so downloadIv and loadingPb stay hidden in every branch.
        if (DeBitmapLoader.isCached(item.zipUrl)) {
            helper.setVisible(R.id.downloadIv, false)
            helper.setVisible(R.id.loadingMask, false)
            helper.setVisible(R.id.loadingPb, false)
        } else if (DeBitmapLoader.isDownloading(item.zipUrl)) {
            helper.setVisible(R.id.downloadIv, false)
            helper.setVisible(R.id.loadingMask, true)
            helper.setVisible(R.id.loadingPb, false)
        } else {
            helper.setVisible(R.id.downloadIv, false)
            helper.setVisible(R.id.loadingMask, false)
            helper.setVisible(R.id.loadingPb, false)
        }

        // VIP users never see the lock, whatever hadLock returns.
        val showLockIv = if (AdConfigUtil.isVip()) { false } else { item.hadLock() }
        helper.setVisible(R.id.lockIv, showLockIv)

        // Matched by id rather than by identity. A null selection marks no row.
        if (selectedItem != null && item.id == selectedItem?.id) {
            helper.getView<View>(R.id.selectedStatusView).visibility = View.VISIBLE
        } else {
            helper.getView<View>(R.id.selectedStatusView).visibility = View.GONE
        }

        // The text is cleared on every bind because the row views are recycled.
        helper.getView<TextView>(R.id.stickerTv).text = ""
        // The request is tied to the fragment's lifecycle, and the placeholder shows until the
        // cover loads.
        Glide.with(fragment)
                .load(item.cover)
                .placeholder(R.drawable.de_bg_item)
                .into(helper.getView<ImageView>(R.id.stickerIv))
    }
}
