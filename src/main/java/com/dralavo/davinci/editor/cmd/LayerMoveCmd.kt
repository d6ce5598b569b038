package com.dralavo.davinci.editor.cmd

import com.dralavo.davinci.editor.pojo.track.ResActionWrapper
import com.dralavo.davinci.editor.pojo.track.TrackInfo
import com.dralavo.davinci.editor.timeline.TimelineSession
import com.dralavo.davinci.editor.timeline.TimelineUpdateDispatcher
import com.dralavo.davinci.editor.timeline.UpdateDesc
import com.dralavo.davinci.editor.timeline.UpdateType
import command.Command

/**
 *  execute 将轨道移动到 layerIndex 对应的位置，undo 移回 undoLayerIndex 对应的位置
 *  层级即图层列表中的行号, 与 toActionWrappers 同序(自下而上), 位置按 层级 + 首个视觉轨道的位置 计算
 */
class LayerMoveCmd(
    private val undoLayerIndex: Int,
    private val layerIndex: Int,
    private val item: ResActionWrapper
) :
    Command {

    // 1. 当前执行操作相关的回调
    private var notifyDataTarget: () -> Unit = {}

    /**
     * Example: layerIndex 2 makes the track the third picture/text track from the bottom, index 3
     * among all tracks when the background track comes first.
     */
    override fun execute() {
        // 确定位置
        val opIndex = layerIndex + visualOffset()
        // Timeline first, then the config list is reordered to match.
        TimelineSession.moveTrackTo(item.skyTrackName, opIndex)
        val trackInfo = moveTrack(opIndex)

        notifyDataTarget = {
            TimelineUpdateDispatcher.dispatchUpdate(
                UpdateDesc(
                    UpdateType.LayerMove, trackConfig = TimelineUpdateDispatcher.trackConfig,
                    targetTrackInfo = trackInfo
                )
            )
        }
    }

    /**
     * 将 item 对应的轨道数据移动到 index 处，成功时返回该轨道
     */
    private fun moveTrack(index: Int): TrackInfo? {
        val currentTrackName = item.skyTrackName
        var result: TrackInfo? = null
        val tracks = TimelineUpdateDispatcher.trackConfig?.getVisualTracks()
        if (tracks.isNullOrEmpty()) return null
        // 找到对应的trakInfo对象
        val currentTrack = tracks.find { it.skyTrackName == currentTrackName }
        if (currentTrack != null) {
            TimelineUpdateDispatcher.trackConfig?.deleteTrack(currentTrack)

            // Valid range is 0..size inclusive. Outside it, the track stays deleted from the
            // config and null is returned.
            if (index > -1 && index <= (TimelineUpdateDispatcher.trackConfig?.tracks?.size ?: 0)) {
                TimelineUpdateDispatcher.trackConfig?.insertTrackAt(index, currentTrack)
                result = currentTrack
            }
        }
        return result
    }

    override fun undo() {
        // 确定位置
        val opIndex = undoLayerIndex + visualOffset()
        TimelineSession.moveTrackTo(item.skyTrackName, opIndex)
        val trackInfo = moveTrack(opIndex)

        notifyDataTarget = {
            TimelineUpdateDispatcher.dispatchUpdate(
                UpdateDesc(
                    UpdateType.LayerMove, trackConfig = TimelineUpdateDispatcher.trackConfig,
                    targetTrackInfo = trackInfo
                )
            )
        }
    }

    /**
     * Layer indexes count picture and text tracks only; this is where the first of them stands among
     * all tracks (the background track comes before them).
     */
    private fun visualOffset(): Int {
        val config = TimelineUpdateDispatcher.trackConfig ?: return 0
        return config.tracks.indexOfFirst { it in config.getVisualTracks() }.coerceAtLeast(0)
    }

    /**
     * Replays only the last dispatch; no move is performed.
     */
    override fun notifyData() {
        notifyDataTarget()
    }
}
