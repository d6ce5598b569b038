/*
 * Holds one material entry of a push message, read from JSON by Gson and Java-serializable, with
 * value-based equality, hashing and string form over its five nullable text fields.
 */
package com.melvirex.vfly.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class MaterialPushMsg : Serializable {

    @SerializedName("title")
    var title: String? = null

    @SerializedName("subTitle")
    var subTitle: String? = null

    @SerializedName("coverPic")
    var coverPic: String? = null

    @SerializedName("btnText")
    var btnText: String? = null

    @SerializedName("action")
    var action: String? = null

    /**
     * Two messages are equal when all five fields match, and Kotlin's != treats two nulls as
     * equal, so two empty instances compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MaterialPushMsg) return false

        if (title != other.title) return false
        if (subTitle != other.subTitle) return false
        if (coverPic != other.coverPic) return false
        if (btnText != other.btnText) return false
        if (action != other.action) return false

        return true
    }

    /**
     * Folds the same five fields with factor 31, with a null adding 0, so equal objects hash
     * alike. An all-null instance hashes to 0.
     */
    override fun hashCode(): Int {
        var result = title?.hashCode() ?: 0
        result = 31 * result + (subTitle?.hashCode() ?: 0)
        result = 31 * result + (coverPic?.hashCode() ?: 0)
        result = 31 * result + (btnText?.hashCode() ?: 0)
        result = 31 * result + (action?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "MaterialPushMsg(title=$title, subTitle=$subTitle, coverPic=$coverPic, btnText=$btnText, action=$action)"
    }

    companion object {
        private const val serialVersionUID: Long = -18252888542388194
    }
}
