/*
 * Holds a timeline's tracks as one ordered, mutable list and edits it in place. The three add
 * methods all go through addTrack. It first moves filter tracks to the tail, then drops existing
 * filter tracks if the new track is a filter, then appends. setMainTrack and insertTrackAt skip
 * both steps and place tracks by index. Queries filter the list by trackType, and toActionWrappers
 * turns the primary and secondary tracks into ResActionWrapper values.
 */
package com.dralavo.davinci.editor.pojo.track

/**
 * timeline工程文件
 */
class TimelineTrackConfig {

    val tracks: MutableList<TrackInfo> = mutableListOf()

    fun insertTrack(trackInfo: TrackInfo) {
        addTrack(trackInfo)
    }

    fun pushTrack(trackInfo: TrackInfo) {
        addTrack(trackInfo)
    }

    /**
     * Skips sorting and the single-filter rule; order must be in 0..size or List.add throws
     * IndexOutOfBoundsException.
     */
    fun insertTrackAt(order: Int, trackInfo: TrackInfo) {
        tracks.add(order, trackInfo)
    }

    fun addTrack(trackInfo: TrackInfo): Boolean {
        // Only the existing tracks are sorted; the new track is appended after them whatever its
        // type, so [F, P] plus S gives [P, F, S].
        sortTracks()
        removeFilterTracks(trackInfo)
        return tracks.add(trackInfo)
    }

    fun findFirstMainTrack(): TrackInfo? {
        return tracks.firstOrNull { it.trackType == TrackPlaceholder.TRACK_TYPE_BACKGROUND }
    }

    /**
     * 排序对应的轨道，滤镜轨道移到末尾
     */
    private fun sortTracks() {
        // partition keeps each group's relative order, so this moves filters to the tail without
        // reordering anything else.
        val (filters, others) = tracks.partition { trackInfo -> trackInfo.trackType == TrackPlaceholder.TRACK_TYPE_FILTER }
        this.tracks.clear()
        this.tracks.addAll(others)
        this.tracks.addAll(filters)
    }

    /**
     * 添加要求是只能添加一个滤镜的Track
     */
    private fun removeFilterTracks(trackInfo: TrackInfo) {
        if (trackInfo.trackType == TrackPlaceholder.TRACK_TYPE_FILTER) {//TrackFiter Only allow one in track.
            tracks.removeIf { track -> track.trackType == TrackPlaceholder.TRACK_TYPE_FILTER }
        }
    }

    /**
     * List.remove uses the data class equals, so it removes the first structurally equal track,
     * not necessarily the same instance.
     */
    fun removeTrack(trackInfo: TrackInfo): Boolean {
        return tracks.remove(trackInfo)
    }

    fun discardTrack(trackInfo: TrackInfo): Boolean {
        return tracks.remove(trackInfo)
    }

    fun deleteTrack(trackInfo: TrackInfo): Boolean {
        return tracks.remove(trackInfo)
    }

    fun setMainTrack(trackInfo: TrackInfo) {
        // Only the first background track is removed; any further background track stays after the
        // new one.
        tracks.firstOrNull { it.trackType == TrackPlaceholder.TRACK_TYPE_BACKGROUND }?.run {
            tracks.remove(this)
        }
        // The new track goes to index 0 whatever its own type is.
        insertTrackAt(0, trackInfo)
    }

    /**
     * Picture and Text Track
     */
    fun getVisualTracks(): List<TrackInfo> {
        return tracks.filter { trackInfo ->
            trackInfo.trackType == TrackPlaceholder.TRACK_TYPE_PRIMARY ||
                    trackInfo.trackType == TrackPlaceholder.TRACK_TYPE_SECONDARY
        }
    }

    /**
     * Transfer picture and text into action wrapper.
     */
    fun toActionWrappers(): List<ResActionWrapper> {
        return getVisualTracks().map {
            // String templates print null as "null", so a missing trackDir or resPath shows up in
            // the joined path; a missing skyTrackName becomes an empty string.
            ResActionWrapper(it.resWidth, it.resHeight, it.trackType, "${it.trackDir}${it.resPath}", it.skyTrackName ?: "",it.skyEffectName,it.effectWrapper?.textInfo?.content)
        }
    }

    /**
     * 以下设置均不起作用
     */
    fun setPaddingLevel(int: Int) {
    }

    fun setStyleLevel(int: Int) {
    }



    /**
     * filter always returns a list, so this result is never null despite the nullable type.
     */
    fun getPrimaryTracks(): List<TrackInfo>? {
        return tracks.filter { track -> track.trackType == TrackPlaceholder.TRACK_TYPE_PRIMARY }
    }

    fun getSecondaryTracks(): List<TrackInfo>? {
        return tracks.filter { track -> track.trackType == TrackPlaceholder.TRACK_TYPE_SECONDARY}
    }

    companion object {
    }

}
