/*
 * Gson-mapped, Serializable settings of an editor template: input slots, video input and output,
 * lock and ad flags, and effect and face-embedding options; videoSize reads the frame size from
 * the first input slot.
 */
package com.dralavo.davinci.editor.pojo

import android.util.Size
import com.google.gson.annotations.SerializedName
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.pojo.VideoInputBean
import com.yy.bi.videoeditor.pojo.VideoOutputBean
import java.io.Serializable

data class InputData(
    @SerializedName("input_list")
    var inputBeans: List<InputBean>? = null,

    @SerializedName("video_input")
    var videoInput: VideoInputBean? = null,

    @SerializedName("video_output")
    var videoOutput: VideoOutputBean? = null,

    @SerializedName("num_of_lock")
    var numOfLock: String? = null,

    @SerializedName("show_ad")
    var showAd: String? = null,

    /**
     * 特效分类  这里实参是  effect
     */
    @SerializedName("effect_tag")
    var effectTag: String? = "effect",

    /**
     * 是否嵌入摄像头，true :嵌入
     */
    @SerializedName("embed_face")
    var embedFace: Boolean = false,

    /**
     * 是否 键控  true  带人像摄像头
     */
    @SerializedName("embed_without_mask")
    var embedWithoutMask: Boolean = false
) : Serializable {

    /**
     * Null when inputBeans is null or empty; otherwise built from the first bean only, so a first
     * bean of 720 by 1280 gives Size(720, 1280) whatever later beans hold.
     */
    val videoSize: Size?
        get() {
            return inputBeans?.let {
                if (it.isEmpty()) {
                    null
                } else {
                    it.firstOrNull()?.let { bean -> Size(bean.width, bean.height) }
                }
            }
        }
}
