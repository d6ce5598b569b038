package com.dralavo.davinci.editor.timeline

import android.text.TextUtils
import android.util.Size
import com.google.gson.Gson
import com.yy.bi.videoeditor.pojo.timeline.EffectBean
import com.yy.skymedia.SkyApi
import com.yy.skymedia.SkyEditPlayerView
import com.yy.skymedia.SkyEffectDescriptor
import com.yy.skymedia.SkyTimeRange
import com.yy.skymedia.SkyTimeline
import tv.athena.klog.api.KLog

/**
 * Hold the session timeline,
 * hold the timeline instance for player-view and pojo environment.
 */
object TimelineSession {

    private const val TAG = "TimelineSession"

    var timeline: SkyTimeline? = null

    /** Attach the timeline to the player-view
     *
     * @param player Player to attach the sky-timeline
     */
    fun attachToPlayer(player: SkyEditPlayerView) {
        // Without a timeline the player is left unattached and only an error is logged.
        if (timeline == null) {
            KLog.e(TAG, "skyTimeline is null")
            return
        }

        player.attachTimeline(timeline!!)
        player.setNumberOfLoops(1)
        // An end of -1.0 is passed as the range end, the same value used for an open-ended effect
        // range.
        player.setPlayRange(SkyTimeRange(0.0, -1.0))
    }

    /**
     * Remove all tracks on the timeline
     */
    fun removeAllTracks() {
        if (timeline == null || timeline?.tracks == null) {
            return
        }

        // Tracks are removed while iterating the timeline's own track list.
        timeline?.tracks?.forEach { track ->
            timeline?.removeTrack(track)
        }
    }

    /**
     * Destroy the timeline of the session.
     */
    fun destroy() {
        // The reference is kept after destroy, so timeline stays non-null until createTimeline
        // replaces it.
        timeline?.destory()
    }

    /** Get video size of current timeline. */
    fun getVideoSize() = Size(timeline?.videoParams?.width ?: 0, timeline?.videoParams?.height ?: 0)

    /** Path of the timeline */
    fun getTimelineDirPath() = TimelinePaths.timelineDir

    /** Creates the session timeline when [key] is empty; otherwise leaves it untouched. */
    fun createTimeline(key: String? = null, skyTimeline: SkyTimeline? = null) {
        // A non-empty key leaves the current timeline in place, even when it is null.
        if (TextUtils.isEmpty(key)) {
            timeline = skyTimeline ?: SkyTimeline(getTimelineDirPath())
        }
    }

    /** Move the special track to the specify [index]. */
    fun moveTrackTo(trackName: String, index: Int) {
        val track = timeline?.tracks?.firstOrNull { it.name == trackName } ?: return
        val size = (timeline?.tracks?.size) ?: -1

        // Indexes outside 0 until the track count are ignored silently.
        if (index > -1 && index < size) {
            timeline?.moveTrack(track, index)
        }
    }

    fun moveTrackToEnd(trackName: String) {
        val track = timeline?.tracks?.firstOrNull { it.name == trackName }
        track?.let {
            val size = (timeline?.tracks?.size) ?: -1

            // With one track or none nothing moves, since the last index would be 0.
            if (size - 1 > 0) {
                timeline?.moveTrack(track, size - 1)
            }
        }
    }

    /**
     * build sky-effect describe
     *
     * @param effectAbsPath path of the effect
     * @param effectBean    parse sky descriptor for the bean
     */
    fun buildEffectDescriptor(effectAbsPath: String, effectBean: EffectBean?): SkyEffectDescriptor {
        val skyEffectDescriptor = SkyEffectDescriptor()
        skyEffectDescriptor.effectClassName = SkyApi.OrangeEffectClassName
        // Without a bean the effect gets no time range and no "ofParam" entry.
        if (effectBean == null) {
            val params = HashMap<String, Any>()
            params["type"] = 7
            params["effectPath"] = effectAbsPath
            // 默认使用轨道的形变参数
            params["useTrackLayoutAndTransform"] = true
            skyEffectDescriptor.params = params
            return skyEffectDescriptor
        }

        val offset = effectBean.startTimeMs
        val duration = effectBean.duration
        // Milliseconds become seconds; start 1500 with duration 2000 gives 1.5 to 3.5, and a
        // duration of 0 or less gives an end of -1.0.
        skyEffectDescriptor.timeRange = SkyTimeRange(
                offset / 1000.0,
                if (duration > 0) (offset + duration) / 1000.0 else -1.0
        )
        val params = HashMap<String, Any>()
        params["type"] = 7
        params["effectPath"] = effectAbsPath
        params["ofParam"] = effectBean.ofParams
        // 默认使用轨道的形变参数
        params["useTrackLayoutAndTransform"] = true
        skyEffectDescriptor.params = params
        KLog.i(TAG, "parseSkyEffectDescriptor() : " + Gson().toJson(skyEffectDescriptor.params))
        return skyEffectDescriptor
    }

    fun removeTrackByName(trackName: String) {
        val track = timeline?.findTrackByName(trackName) ?: return

        timeline?.removeTrack(track)
    }

    /** Set size for the video. */
    fun setVideoSize(width: Int, height: Int) {
        timeline?.videoParams?.let { videoParams ->
            videoParams.width = width
            videoParams.height = height
            // Assigned back so the timeline receives the changed params through its setter.
            timeline?.videoParams = videoParams
        }
    }
}
