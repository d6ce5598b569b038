/*
 * Serializable, Gson-mapped material entry that also serves as a multi-type list item, with
 * itemType taken from multiItemType. hadLock combines the server lock, the ad flag in extra and
 * per-input locks, while hadWatchAd sets a local override that hadLock checks first.
 */
package com.dralavo.davinci.editor.pojo

import androidx.annotation.Keep
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName
import com.yy.bi.videoeditor.pojo.InputBean
import java.io.Serializable

@Keep
data class MaterialItem(
    @SerializedName("cover")
    var cover: String? = null,

    @SerializedName("create_time")
    var createTime: String? = null,

    @SerializedName("extra")
    var extra: InputData? = null,

    @SerializedName("id")
    var id: Int? = null,

    @SerializedName("img_url")
    var imgUrl: String? = null,

    @SerializedName("locks")
    var locks: Int? = null,   // 1 为锁定

    @SerializedName("mask_url")
    var maskUrl: String? = null,

    @SerializedName("source_type")
    var sourceType: String? = null,

    @SerializedName("type")
    var type: String? = null,

    @SerializedName("update_time")
    var updateTime: String? = null,

    @SerializedName("zip_url")
    var zipUrl: String? = null,

    var currentImgPath: String? = null,

    var multiItemType: Int = 1,

    // 记录当前 选中状态
    var currEffectItem: MaterialItem? = null,

    // 当前 选择的 的 更细小的材料
    var currEffectDir: String? = null
) : Serializable, MultiItemEntity {
    /**
     * Declared in the class body, so it is left out of equals, hashCode, toString and copy.
     */
    private var tempLock: Boolean? = null

    override val itemType: Int
        get() = multiItemType

    /**
     * Checks in order: the override, locks equal to 1, showAd "1", then any locked input bean; for
     * example locks 0, showAd "0" and one locked bean of three returns true.
     */
    fun hadLock(): Boolean {
        return if (tempLock != null) {
            tempLock!!
        } else {
            return if (locks == 1) {
                true
            } else {
                if (extra?.showAd == "1") {
                    true
                } else {
                    extra?.inputBeans?.let {
                        if (it.isNotEmpty()) {
                            extra?.inputBeans?.forEach {
                                if (it.isLocked)
                                    return@hadLock true
                            }
                        }
                    }
                    // Also reached when extra or inputBeans is null.
                    false
                }
            }
        }
    }

    fun hadWatchAd() {
        tempLock = false
    }
}
