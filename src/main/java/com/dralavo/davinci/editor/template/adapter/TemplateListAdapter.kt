/*
 * Binds each MaterialItem to a template cell. The download indicators are chosen from
 * DeBitmapLoader's state for the item's zipUrl, and the lock icon is shown only for non-VIP users.
 * A selection marker appears when the item's id matches selectedItem. The cover is loaded through
 * Glide, bound to the hosting fragment.
 */
package com.dralavo.davinci.editor.template.adapter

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

/**
 * 展示 [MaterialItem] 的模板列表适配器
 */
class TemplateListAdapter(
    private val fragment: Fragment
) : BaseQuickAdapter<MaterialItem, BaseViewHolder>(R.layout.de_item_template) {

    // 非空时,表示当前选中的模版
    var selectedItem: MaterialItem? = null

    override fun convert(helper: BaseViewHolder, item: MaterialItem?) {
        if (item == null) {
            return
        }

        // The three branches are exclusive: cached hides every indicator, downloading shows the
        // mask and progress bar, and otherwise only the download icon is visible.
        if (DeBitmapLoader.isCached(item.zipUrl)) {
            helper.setVisible(R.id.downloadIv, false)
            helper.setVisible(R.id.loadingMask, false)
            helper.setVisible(R.id.loadingPb, false)
        } else if (DeBitmapLoader.isDownloading(item.zipUrl)) {
            helper.setVisible(R.id.downloadIv, false)
            helper.setVisible(R.id.loadingMask, true)
            helper.setVisible(R.id.loadingPb, true)
        } else {
            helper.setVisible(R.id.downloadIv, true)
            helper.setVisible(R.id.loadingMask, false)
            helper.setVisible(R.id.loadingPb, false)
        }

        // VIP users never see the lock, whatever item.hadLock() returns.
        val hadLock = if (AdConfigUtil.isVip())false else item.hadLock()

        helper.setVisible(R.id.lockIv, hadLock)
        // Selection is compared by id, so another instance with the same id also shows the marker,
        // and a null selectedItem hides it on every cell.
        if (selectedItem != null && item.id == selectedItem?.id) {
            helper.getView<View>(R.id.selectedStatusView).visibility = View.VISIBLE
        } else {
            helper.getView<View>(R.id.selectedStatusView).visibility = View.GONE
        }
        // The label is cleared on every bind, so a recycled view keeps no earlier text.
        helper.getView<TextView>(R.id.stickerTv).text = ""
        // Glide.with(fragment) ties the request to the fragment's lifecycle, and the placeholder
        // shows until the cover loads.
        Glide.with(fragment)
            .load(item.cover)
            .placeholder(R.drawable.de_bg_item)
            .into(helper.getView<ImageView>(R.id.stickerIv))
    }
}
