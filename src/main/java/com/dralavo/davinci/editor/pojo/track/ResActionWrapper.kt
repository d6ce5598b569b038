/*
 * Carries one visual track's container size, type, joined resource path, sky names and optional
 * text.
 */
package com.dralavo.davinci.editor.pojo.track

data class ResActionWrapper(
        val widthOfTrack: Int,
        val heightOfTrack: Int,
        val type: Int,
        val resPath: String,
        val skyTrackName: String,
        val skyEffectName: String?,
        val text: String?
)
