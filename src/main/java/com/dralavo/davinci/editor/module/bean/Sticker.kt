/*
 * Holds a sticker's effect and track paths and optional width and height, read from JSON by Gson,
 * with value equality and hashing over all four fields.
 */
package com.dralavo.davinci.editor.module.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Sticker : Serializable {
    @SerializedName("effect_path")
    var effectPath: String? = null

    @SerializedName("track_path")
    var trackPath: String? = null

    @SerializedName("width")
    var width: Int? = null

    @SerializedName("height")
    var height: Int? = null

    /**
     * Equal only when all four nullable fields match, where null matches null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Sticker) return false
        if (effectPath != other.effectPath) return false
        if (trackPath != other.trackPath) return false
        if (width != other.width) return false
        if (height != other.height) return false
        return true
    }

    /**
     * Folds the four hashes with multiplier 31 and counts null as 0, so equal stickers hash alike;
     * e.g. only width = 2 set gives 0, 0, 2, then 2 * 31 = 62.
     */
    override fun hashCode(): Int {
        var result = effectPath?.hashCode() ?: 0
        result = 31 * result + (trackPath?.hashCode() ?: 0)
        result = 31 * result + (width?.hashCode() ?: 0)
        result = 31 * result + (height?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Sticker(effectPath=$effectPath, trackInfoPath=$trackPath, width=$width, height=$height)"
    }
}
