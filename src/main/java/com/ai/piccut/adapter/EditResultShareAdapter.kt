/*
 * Binds a list of share-target names to icon items, choosing each item's selector drawable,
 * enabled state and margins from its name and its position in the list. Facebook, Instagram,
 * WhatsApp and Messenger are enabled only when ActivityUtil reports their package installed,
 * "Other" is always enabled and "Tiktok" is always disabled. Every recognised name gets the shared
 * gap as its right margin, the first item gets a 12dp left edge and the last item gets a 12dp
 * right edge. Taps on the item frame are reported through the adapter's child-click listener.
 */
package com.ai.piccut.adapter

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.ai.piccut.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavo.commonutil.util.ActivityUtil
import com.dralavo.commonutil.util.DisplayUtils

class EditResultShareAdapter(context: Context?) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.edit_result_share_item) {
    /**
     * The gap is the screen width minus 5.6 icons of 48dp and one 12dp edge, split over 5 gaps.
     * For example, at 1080 px width and 3 px per dp: 1080 - 806.4 - 36 = 237.6, and 237.6 / 5
     * gives 47 px after truncation.
     */
    private val itemMargin =
        ((DisplayUtils.getScreenWidth() - DisplayUtils.dipToPixels(48f) * 5.6f - (DisplayUtils.dipToPixels(
            12f
        )))
                / 5).toInt()

    private var activity: Activity? = null

    init {
        // A null or non-Activity context makes this cast throw, so the adapter cannot be
        // constructed from it.
        activity = context as Activity
    }


    override fun convert(helper: BaseViewHolder, s: String?) {
        s ?: return

        // indexOf returns the first match, so duplicate names all take the first one's position
        // for the edge-margin checks.
        val position: Int = data.indexOf(s)
        val shareIv: ImageView = helper.getView(R.id.share_iv)
        val shareFl: View = helper.getView(R.id.shareFl)
        // If the item's params are not RecyclerView.LayoutParams, this is null and every margin
        // write below is skipped.
        val flLayoutParams = (shareFl.layoutParams as? RecyclerView.LayoutParams)

        when (s) {
            "Tiktok" -> {
                // TikTok is shown but never enabled, whatever is installed.
                shareIv.setEnabled(false)
                shareIv.setImageResource(R.drawable.vw_tiktok_selector)
                flLayoutParams?.rightMargin = itemMargin
            }

            "Facebook" -> {
                shareIv.setEnabled(
                    ActivityUtil.isAppInstalled(
                        "com.facebook.katana",
                        16384
                    )
                )
                shareIv.setImageResource(R.drawable.vw_facebook_selector)
                flLayoutParams?.rightMargin = itemMargin
            }

            "Instagram" -> {
                shareIv.setEnabled(
                    ActivityUtil.isAppInstalled(
                        "com.instagram.android",
                        16384
                    )
                )
                shareIv.setImageResource(R.drawable.vw_instagram_selector)
                flLayoutParams?.rightMargin = itemMargin
            }

            "WhatsApp" -> {
                shareIv.setEnabled(
                    ActivityUtil.isAppInstalled(
                        "com.whatsapp",
                        16384
                    )
                )
                shareIv.setImageResource(R.drawable.vw_whatsapp_selector)
                flLayoutParams?.rightMargin = itemMargin
            }

            "Messenger" -> {
                shareIv.setEnabled(
                    ActivityUtil.isAppInstalled(
                        "com.facebook.orca",
                        16384
                    )
                )
                shareIv.setImageResource(R.drawable.vw_messenger_selector)
                flLayoutParams?.rightMargin = itemMargin
            }

            "Other" -> {
                // "Other" needs no installed app, so it stays enabled.
                shareIv.isEnabled = true
                shareIv.setImageResource(R.drawable.vw_others_selector)
                flLayoutParams?.rightMargin = itemMargin
            }

            else -> {}
        }

        // Edge margins are applied after the name switch so they override its gap. A name matching
        // no branch keeps whatever icon, enabled state and right margin the recycled view last
        // had.
        if (position == 0) {
            flLayoutParams?.leftMargin = DisplayUtils.dipToPixels(12f)
        } else {
            flLayoutParams?.leftMargin = 0
        }

        // Overrides the gap for the last item. A one-item list gets both 12dp edges.
        if (position == data.size - 1) {
            flLayoutParams?.rightMargin = DisplayUtils.dipToPixels(12f)
        }

        // Reassigning the params makes the view lay out again with the changed margins.
        flLayoutParams?.apply {
            shareFl.layoutParams = this
        }
        // Lets the adapter's child-click listener receive taps on the frame.
        helper.addOnClickListener(R.id.shareFl)
    }

}
