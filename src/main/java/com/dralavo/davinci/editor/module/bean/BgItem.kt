/*
 * Describes one background entry, filled from JSON by Gson through the SerializedName keys, which
 * a multi-type list adapter tells apart by itemType.
 */
package com.dralavo.davinci.editor.module.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class BgItem : Serializable, MultiItemEntity {
    @SerializedName("id")
    var id: String? = null

    @SerializedName("title")
    var title: String? = null

    @SerializedName("bg_url")
    var bgUrl: String? = null

    @SerializedName("cover_url")
    var coverUrl: String? = null

    @SerializedName("mask_url")
    var maskUrl: String? = null

    /**
     * With no SerializedName, Gson maps this from a JSON key named extra.
     */
    var extra: String? = null

    /**
     * Stays at LockType.NONE's value when the JSON has no bi_required.
     */
    @SerializedName("bi_required")
    var biRequired: Int = LockType.NONE.biRequired

    /**
     * Mirrors itemType, so both always read the same value.
     */
    val type: Int
        get() = itemType

    override var itemType: Int = 0
}
