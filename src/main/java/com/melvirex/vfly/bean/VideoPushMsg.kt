/*
 * Holds one video entry of a push message, read from JSON by Gson and Java-serializable, with
 * value-based equality, hashing and string form over five nullable strings, field for field the
 * same as the material entry.
 */
package com.melvirex.vfly.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class VideoPushMsg : Serializable {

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
     * Two entries are equal when title, subTitle, coverPic, btnText and action all match, with
     * nulls matching nulls. A MaterialPushMsg with the same values is still unequal because of the
     * type check.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VideoPushMsg) return false

        if (title != other.title) return false
        if (subTitle != other.subTitle) return false
        if (coverPic != other.coverPic) return false
        if (btnText != other.btnText) return false
        if (action != other.action) return false

        return true
    }

    override fun hashCode(): Int {
        var result = title?.hashCode() ?: 0
        result = 31 * result + (subTitle?.hashCode() ?: 0)
        result = 31 * result + (coverPic?.hashCode() ?: 0)
        result = 31 * result + (btnText?.hashCode() ?: 0)
        result = 31 * result + (action?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "VideoPushMsg(title=$title, subTitle=$subTitle, coverPic=$coverPic, btnText=$btnText, action=$action)"
    }

    companion object {
        /**
         * Fixed id keeps earlier serialized forms readable.
         */
        private const val serialVersionUID: Long = -82
    }
}
