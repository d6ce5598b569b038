/*
 * Describes one screen push: lists of video and material items, an optional picture-text item,
 * ids, display type, channel and style, read from JSON by Gson and Java-serializable. The showed
 * and receivedTime fields carry no key annotation, so Gson uses their property names.
 */
package com.melvirex.vfly.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ScreenPushMsg : Serializable {

    @SerializedName("videoPushMsgList")
    var videoPushMsgList: List<VideoPushMsg>? = null

    @SerializedName("materialPushMsgList")
    var materialPushMsgList: List<MaterialPushMsg>? = null

    @SerializedName("picTextPushMsg")
    var picTextPushMsg: PicTextPushMsg? = null

    @SerializedName("msgId")
    var msgId: Long = 0

    @SerializedName("pushId")
    var pushId: Long = 0

    @SerializedName("showType")
    var showType: Int = 0

    /**
     * This field is included in equals and hashCode, so flipping it makes the message unequal to
     * an earlier copy. That matters if instances sit in sets or serve as map keys.
     */
    var showed: Boolean = false

    var receivedTime: Long = 0

    @SerializedName("channelType")
    var channelType: String? = null

    @SerializedName("uploadPush")
    var uploadPush: Int = 0

    @SerializedName("styleType")
    var styleType: String = ""

    /**
     * Lists are compared with List equality, element by element through each item's equals, so
     * order matters and two null lists match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScreenPushMsg) return false

        if (msgId != other.msgId) return false
        if (pushId != other.pushId) return false
        if (showType != other.showType) return false
        if (showed != other.showed) return false
        if (receivedTime != other.receivedTime) return false
        if (channelType != other.channelType) return false
        if (uploadPush != other.uploadPush) return false
        if (styleType != other.styleType) return false
        if (videoPushMsgList != other.videoPushMsgList) return false
        if (materialPushMsgList != other.materialPushMsgList) return false
        if (picTextPushMsg != other.picTextPushMsg) return false

        return true
    }

    /**
     * Folds every field that equals checks with factor 31: Ints add directly, the Boolean adds 1
     * or 0, and nulls add 0. With all defaults each term is 0, because the empty styleType also
     * hashes to 0, so the result is 0.
     */
    override fun hashCode(): Int {
        var result = msgId.hashCode()
        result = 31 * result + pushId.hashCode()
        result = 31 * result + showType
        result = 31 * result + (if (showed) 1 else 0)
        result = 31 * result + receivedTime.hashCode()
        result = 31 * result + (channelType?.hashCode() ?: 0)
        result = 31 * result + uploadPush
        result = 31 * result + styleType.hashCode()
        result = 31 * result + (videoPushMsgList?.hashCode() ?: 0)
        result = 31 * result + (materialPushMsgList?.hashCode() ?: 0)
        result = 31 * result + (picTextPushMsg?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ScreenPushMsg(msgId=$msgId, pushId=$pushId, showType=$showType, showed=$showed, " +
                "receivedTime=$receivedTime, channelType=$channelType, uploadPush=$uploadPush, " +
                "styleType=$styleType, videoPushMsgList=$videoPushMsgList, " +
                "materialPushMsgList=$materialPushMsgList, picTextPushMsg=$picTextPushMsg)"
    }

    companion object {
        private const val serialVersionUID: Long = -32
    }
}
