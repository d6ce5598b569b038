package com.dralavo.davinci.editor.timeline

import com.dralavo.davinci.editor.pojo.track.TimelineTrackConfig
import java.util.concurrent.CopyOnWriteArrayList

/** Dispatch the callback for the timeline was update. */
object TimelineUpdateDispatcher {

    var trackConfig: TimelineTrackConfig? = null
        private set

    private val listeners: CopyOnWriteArrayList<TimelineUpdateListener> = CopyOnWriteArrayList()


    /** Register listener. */
    fun addListener(listener: TimelineUpdateListener) {
        listeners.add(listener)
    }

    /**
     * Dispatch the calling of timeline was change.
     *
     * @param updateDesc The description of the update.
     */
    fun dispatchUpdate(updateDesc: UpdateDesc) {
        // The latest config is kept before listeners run, so they can read it back here.
        trackConfig = updateDesc.trackConfig

        // The copy-on-write list lets listeners add or remove themselves during dispatch without
        // error.
        listeners.forEach { listener ->
            listener.onTimelineUpdated(updateDesc)
        }
    }

    /** Clear all resource. */
    fun reset() {
        trackConfig = null
        // Reset also drops every listener; they must register again afterwards.
        listeners.clear()
    }

    /** Unregister listener. */
    fun removeListener(listener: TimelineUpdateListener) {
        listeners.remove(listener)
    }
}
