/*
 * Builds TrackInfo values from a MaterialItem's extra data and reorders the filter track in the
 * live session. The two create functions only construct tracks and touch no shared state.
 * applyFilterTrack reads the dispatcher's current config. It passes the first filter track's
 * skyTrackName to TimelineSession.moveTrackToEnd.
 */
package com.dralavo.davinci.editor.pojo.track

import android.text.TextUtils
import com.dralavo.davinci.editor.pojo.MaterialItem
import com.dralavo.davinci.editor.timeline.TimelineSession
import com.dralavo.davinci.editor.timeline.TimelineUpdateDispatcher
import tv.athena.klog.api.KLog

fun createTrackFromInput(trackDir: String, materialItem: MaterialItem): TrackInfo? {
    val inputBeans = materialItem.extra?.inputBeans
    // A null extra, null bean list or empty list all log and return null.
    if (inputBeans.isNullOrEmpty()) {
        KLog.i("TrackUtils", "inputBeans check failed")
        return null
    }

    // Only the first input bean is used; any others are ignored.
    return inputBeans.first().let { inputBean ->
        val uiInfo = inputBean.uiInfoPath
        // TextUtils.isEmpty is true for null too, so both null and "" fall back to "/uiinfo.conf",
        // relative to trackDir.
        val uiInfoPath = if (TextUtils.isEmpty(uiInfo)) "/uiinfo.conf" else uiInfo
        TrackInfo(
                trackDir = trackDir,
                trackType = TrackPlaceholder.TRACK_TYPE_BACKGROUND,
                effectPath = materialItem.extra?.videoInput?.videoEffect,
                // resPath 取mbuItem 的inputbeans的filpath（相对路径）
                resPath = inputBean.filePath,
                // bgPath取mbuItem 的videoinput的videopath（相对路径）
                bgPath = materialItem.extra?.videoInput?.videoPath,
                bgImgWidth = inputBean.width,
                bgImgHeight = inputBean.height,
                uiInfoPath = uiInfoPath)
    }
}

fun createFilterTrack(trackDir: String, materialItem: MaterialItem): TrackInfo {
    return TrackInfo(
            trackDir = trackDir,
            trackType = TrackPlaceholder.TRACK_TYPE_FILTER,
            effectPath = materialItem.extra?.videoInput?.videoEffect
    )
}

fun applyFilterTrack() {
    // Does nothing when there is no config, no filter track, or the filter track has no
    // skyTrackName.
    TimelineUpdateDispatcher.trackConfig
            ?.tracks
            ?.firstOrNull { it.trackType == TrackPlaceholder.TRACK_TYPE_FILTER }
            ?.let { it.skyTrackName }
            ?.let {
                TimelineSession.moveTrackToEnd(it)
            }
}
