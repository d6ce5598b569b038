/*
 * Sticker list entry carrying a lock requirement that defaults to LockType.NONE, plus a mutable
 * itemType for multi-type adapters.
 */
package com.dralavo.davinci.editor.module.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class StickerItem : Serializable, MultiItemEntity {
    @SerializedName("bi_required")
    var biRequired: Int = LockType.NONE.biRequired

    override var itemType: Int = 0
}
