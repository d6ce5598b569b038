/*
 * Describes one timeline update: its type, an optional track config and an optional target track.
 */
package com.dralavo.davinci.editor.timeline

import com.dralavo.davinci.editor.pojo.track.TimelineTrackConfig
import com.dralavo.davinci.editor.pojo.track.TrackInfo

data class UpdateDesc(
        val updateType: UpdateType,
        val trackConfig: TimelineTrackConfig?,
        val targetTrackInfo: TrackInfo? = null
)
