/*
 * Holds the picture-and-text part of a push message, read from JSON by Gson and Java-serializable,
 * with equality, hashing and string form over its four nullable fields.
 */
package com.melvirex.vfly.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class PicTextPushMsg : Serializable {

    @SerializedName("title")
    var title: String? = null

    @SerializedName("subTitle")
    var subTitle: String? = null

    @SerializedName("coverPic")
    var coverPic: String? = null

    @SerializedName("action")
    var action: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PicTextPushMsg) return false

        if (title != other.title) return false
        if (subTitle != other.subTitle) return false
        if (coverPic != other.coverPic) return false
        if (action != other.action) return false

        return true
    }

    /**
     * Combines title, subTitle, coverPic and action with factor 31, with null counting as 0. These
     * are the same fields equals compares, and an all-null instance gives 0.
     */
    override fun hashCode(): Int {
        var result = title?.hashCode() ?: 0
        result = 31 * result + (subTitle?.hashCode() ?: 0)
        result = 31 * result + (coverPic?.hashCode() ?: 0)
        result = 31 * result + (action?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PicTextPushMsg(title=$title, subTitle=$subTitle, coverPic=$coverPic, action=$action)"
    }

    companion object {
        /**
         * Fixed serialization id; changing it stops earlier serialized forms from being read back.
         */
        private const val serialVersionUID: Long = -9
    }
}
