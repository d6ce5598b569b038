package com.dralavo.davinci.editor.timeline

/** Callback of timeline was changed. */
interface TimelineUpdateListener {

    /** Callback with the [updateDesc] of timeline changed. */
    fun onTimelineUpdated(updateDesc: UpdateDesc)
}
