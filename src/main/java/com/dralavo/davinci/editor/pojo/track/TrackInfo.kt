/*
 * Describes one track: its type, a base directory, paths relative to that directory, container and
 * background sizes, and optional effect and task data. Gson maps the listed JSON keys, and fields
 * without @SerializedName use their Kotlin names. The build methods join trackDir and a relative
 * path by plain concatenation, with no separator added between them. deepCopy calls copy on the
 * effect wrapper but passes the same aiTasks list reference.
 */
package com.dralavo.davinci.editor.pojo.track

import com.google.gson.annotations.SerializedName
import com.dralavo.davinci.editor.pojo.EffectWrapper
import com.yy.bi.videoeditor.pojo.InputMultiBean
import java.io.File
import java.io.Serializable

/**
 * 轨道信息，路径字段为相对trackDir的路径
 */
data class TrackInfo(
        @SerializedName("trackDir")
        var trackDir: String? = null,
        @SerializedName("skyTrackName")
        var skyTrackName: String? = null,
        @SerializedName("skyEffect")
        var skyEffectName: String? = null,
        @SerializedName("clipName")
        var skyClipName: String? = null,
        @SerializedName("trackType")
        var trackType: Int = -1,//-1初始化类型
        @SerializedName("effect_path")
        var effectPath: String? = null,//相对路径
        @SerializedName("res_path")
        var resPath: String? = null,//相对路径

        //容器高宽
        var resWidth: Int = 0,
        var resHeight: Int = 0,

        //编辑的背景高宽
        @SerializedName("bg_path")
        var bgPath: String? = null,
        @SerializedName("bg_width")
        val bgImgWidth: Int = 0,
        @SerializedName("bg_height")
        val bgImgHeight: Int = 0,

        //aux wrapper
        var effectWrapper: EffectWrapper? = null,
        var uiInfoPath: String? = null,
        val aiTasks: List<InputMultiBean.AITask>? = null
) : Serializable {

    /**
     * 复制轨道信息，effectWrapper同时复制
     */
    fun deepCopy(): TrackInfo {
        return TrackInfo(trackDir, skyTrackName, skyEffectName, skyClipName, trackType, effectPath, resPath,
                resWidth, resHeight, bgPath, bgImgWidth, bgImgHeight, effectWrapper?.copy(), uiInfoPath, aiTasks)
    }

    fun buildBgPath(): String? {
        // Returns null when either part is missing, while the other build methods print a missing
        // part as "null".
        if (trackDir != null && bgPath != null) {
            return trackDir + bgPath
        }
        return null
    }

    fun buildEffectPath(): String {
        return "${trackDir}${effectPath}"
    }

    fun buildEffectConfPath(): String {
        // Unlike the other builders, this adds its own '/' and a fixed file name.
        return "${trackDir}/of_effect_conf"
    }

    fun buildResPath(): String {
        return "${trackDir}${resPath}"
    }

    fun buildMaskPath(): String {
        // Uses the base name of the joined res path, so the mask lands directly in trackDir:
        // trackDir "/a" and resPath "/b/pic.jpg" give "/a/pic_mask.png" where the separator is
        // '/'.
        return "${trackDir}${File.separator}${File(buildResPath()).nameWithoutExtension}_mask.png"
    }

    companion object {

        /**
         * A secondary track with a fixed effect file and a 300 by 300 container; resPath and the
         * other fields keep their defaults.
         */
        fun createTextTrack(textEffectDir: String): TrackInfo =
                TrackInfo(
                        trackDir = textEffectDir,
                        trackType = TrackPlaceholder.TRACK_TYPE_SECONDARY,
                        effectPath = "/effect0.ofeffect",
                        resWidth = 300,
                        resHeight = 300
                )
    }
}
