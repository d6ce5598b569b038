/*
 * Groups a name with a local and a remote avatar reference, mapped to JSON keys by Gson and
 * compared, hashed and printed by value. Unlike the message beans, it is not Serializable.
 */
package com.melvirex.vfly.bean

import com.google.gson.annotations.SerializedName

class PushSimpleUserProfile(
    @SerializedName("name")
    var name: String?,
    @SerializedName("avatarLocalPath")
    var avatarLocalPath: String?,
    @SerializedName("avatarOriginUrl")
    var avatarOriginUrl: String?,
) {


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PushSimpleUserProfile) return false

        if (name != other.name) return false
        if (avatarLocalPath != other.avatarLocalPath) return false
        if (avatarOriginUrl != other.avatarOriginUrl) return false

        return true
    }

    /**
     * Mixes name, avatarLocalPath and avatarOriginUrl with factor 31, with null as 0. Since equals
     * checks the same three fields, equal profiles hash alike.
     */
    override fun hashCode(): Int {
        var result = name?.hashCode() ?: 0
        result = 31 * result + (avatarLocalPath?.hashCode() ?: 0)
        result = 31 * result + (avatarOriginUrl?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PushSimpleUserProfile(name=$name, avatarLocalPath=$avatarLocalPath, avatarOriginUrl=$avatarOriginUrl)"
    }
}
