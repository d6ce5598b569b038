/*
 * Binds a mixed list of material tiles and native-ad slots. Type 1 items load their cover, or
 * imgUrl when the cover is empty, into a rounded image with Coil. Type 2 items fill a CardView
 * with a native ad. The ad ID is chosen from a list built once, using the row position and a card
 * interval read once from preferences. On a recycled card, the ad presenter is reused from a tag
 * on the card's child, and otherwise a new one is created from AdManager's ad service.
 */
package com.ai.piccut.adapter

import app.ad.AdIdManager
import adloader.AdBannerView
import android.widget.ImageView
import androidx.cardview.widget.CardView
import coil.Coil
import coil.request.ImageRequest
import coil.transform.RoundedCornersTransformation
import com.ad.topon.GpAdIds
import com.ai.piccut.R
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavo.commonutil.util.DisplayUtils
import com.dralavo.commonutil.util.PreferenceUtil
import com.dralavo.davinci.editor.pojo.MaterialItem
import com.xdavinci.config.AdConfigUtil
import adcore.AdManager
import tv.athena.klog.api.KLog

class MainAdapter(list: List<MaterialItem?>?) :
    BaseMultiItemQuickAdapter<MaterialItem, BaseViewHolder>(list) {

    init {
        // Items whose type is neither 1 nor 2 match no branch in convert and are left unbound.
        addItemType(1, R.layout.item_layout_main_view)
        addItemType(2, R.layout.item_layout_material_list_ad_item)
    }

    /**
     * The 6dp corner radius is converted to pixels once, on the first image bind.
     */
    private val radiusLazy = lazy {
        DisplayUtils.dipToPixels(6f).toFloat()
    }
    private val radius by radiusLazy


    override fun convert(holder: BaseViewHolder, item: MaterialItem) {
        when (holder.itemViewType) {
            1 -> {
                // 优先使用 cover，为空时使用 imgUrl
                val imageUrl = item.cover?.takeIf { it.isNotEmpty() } ?: item.imgUrl

                val iv = holder.getView<ImageView>(R.id.ivItemIcon)
                val loader = Coil.imageLoader(iv.context)
                val request = ImageRequest.Builder(iv.context)
                    .data(imageUrl)
                    .target(iv)
                    .transformations(
                        RoundedCornersTransformation(radius)
                    )
                    .build()
                loader.enqueue(request)
            }

            2 -> {
                bindAdContainer(holder, item)
            }
        }
    }

    private fun bindAdContainer(holder: BaseViewHolder, item: MaterialItem) {
        val container = holder.getView<CardView>(R.id.adContainerView)
        loadAdIntoCard(container, holder.layoutPosition)
    }

    /**
     * Built once on first access, so the ad-disabled setting and the IDs are captured at that
     * moment. The single home-page ID comes first, followed by the list entries.
     */
    private val adIdListLazy = lazy {
        mutableListOf<String>().apply {
            if (!AdConfigUtil.isAdDisabled()) {
                val adId: GpAdIds? = AdIdManager.getAdIds()
                adId?.homePageNativeAdId?.let {
                    add(it)
                }

                adId?.homePageNativeAdList?.let {
                    addAll(it)
                }
            }
        }
    }
    val adIdList by adIdListLazy

    private fun loadAdIntoCard(cardView: CardView, layoutPayload: Int) {
        // With no IDs the card is left untouched.
        val empty = adIdList.isEmpty()
        if (empty) {
            return
        }

        // The layout position is mapped through the interval, then wrapped by the list size. With
        // interval 5, position 3 and 3 IDs: (3+1) % 5 = 4, and 4 % 3 = 1. Position 0 or a negative
        // position uses 1.
        val realAdIndex = if (layoutPayload > 0) {
            (layoutPayload + 1) % mainCardInterval
        } else 1
        //防止index越获取超出
        val adIdIndex = realAdIndex % adIdList.size

        val adID: String = adIdList[adIdIndex]
        KLog.d("Test", "adListSize ${adIdList.size}, realAdIndex $realAdIndex,  adIdIndex $adIdIndex, adId $adID")
        // An empty ID entry leaves the card as it was.
        if (adID.isNullOrEmpty() || adID.length <= 0) {
            return
        }

        // The loading background shows until the ad view is added.
        cardView.setBackgroundResource(R.drawable.material_load_bg)

        if (cardView.childCount > 0) {

            // The presenter is recovered from the tag that addAdView stored on the previous ad
            // view. If the child has no such tag, the result is null and nothing is added.
            val presenter =
                cardView.getChildAt(0).getTag(R.layout.item_layout_material_list_ad_item)
                        as? AdBannerView

            addAdView(adID, cardView, presenter)
        } else {
            // A missing ad service means no presenter, so the card stays empty.
            AdManager.getInstance().getAdService()?.apply {
                val presenter = createFlowNativeUnifiedViewLoader()

                addAdView(adID, cardView, presenter)
            }
        }
    }

    private fun addAdView(
        adID: String,
        cardView: CardView,
        presenter: AdBannerView?
    ) {
        // A new ad view is created on every bind, even when the presenter is reused.
        val adView = presenter?.run {
            val mWidth = -1
            val mHeight = -1

            createAdView(
                mContext,
                mWidth,
                mHeight,
                adID
            )
        }
        adView?.apply {
            // Stores the presenter on the view so a later bind of this card can reuse it.
            setTag(R.layout.item_layout_material_list_ad_item, presenter)

            // Clears the previous ad view before adding the new one.
            cardView.removeAllViews()
            cardView.addView(this)
        }

        // Starts loading even if createAdView returned null.
        presenter?.loadAd()
    }


    private val mainCardIntervalLazy = lazy {
        // Read once. A later change to the preference does not reach this adapter.
        PreferenceUtil.getInt("key_main_ad_card_interval", 5)
    }
    val mainCardInterval by mainCardIntervalLazy
}
