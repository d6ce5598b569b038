/*
 * Defines the integer trackType codes the track classes compare against; TrackInfo's default of -1
 * matches none of them.
 */
package com.dralavo.davinci.editor.pojo.track

class TrackPlaceholder {

    companion object {
        //轨道编辑相关参数常量：
        const val TRACK_TYPE_BACKGROUND = 3 //背景层
        const val TRACK_TYPE_PRIMARY = 1//图片编辑层
        const val TRACK_TYPE_SECONDARY = 2//文字编辑轨道
        const val TRACK_TYPE_FILTER = 4//滤镜层
    }

}
