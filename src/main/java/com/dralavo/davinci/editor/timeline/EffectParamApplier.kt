/*
 * Finds the first track whose name equals the wrapper's text, then the effect on that track's
 * first clip whose name equals the wrapper's systemFontDir. It writes the wrapper's start-keyframe
 * transform and text info into that effect's "ofParam" map and passes the params back through
 * updateParams. The timeline and video size come from TimelineSession, so a session timeline must
 * be set before this is called.
 */
package com.dralavo.davinci.editor.timeline

import com.google.gson.internal.LinkedTreeMap
import com.dralavo.davinci.editor.pojo.EffectWrapper
import com.dralavo.davinci.editor.util.toCenteredCoordinate
import com.yy.skymedia.SkyTrack

/** Apply effect param to the sky timeline. */
class EffectParamApplier {

    /**
     * Writes the transform and text values of [wrapper] into the "ofParam" map
     * of the matching effect on the first clip of the wrapper's track.
     *
     * @return always false.
     */
    fun applyEffectParams(wrapper: EffectWrapper?): Boolean {

        // make sure [curTimeline] won't be null
        val curTimeline = TimelineSession.timeline ?: return false
        wrapper ?: return false

        // Tracks are matched by name against the wrapper's text; when several tracks share that
        // name, only the first is used.
        val key = wrapper.text
        val videoSize = TimelineSession.getVideoSize()
        val tracks = curTimeline.tracks
        val filterTracks = ArrayList<SkyTrack?>()

        tracks.forEach { track ->
            if (track?.name == key) {
                filterTracks.add(track)
            }
        }

        if (filterTracks.isEmpty()) {
            return false
        }

        val track = filterTracks.firstOrNull()
        val clips = track?.clips ?: return false
        if (clips.isEmpty()) {
            return false
        }

        val effects = track.clips[0].effects
        if (effects.isEmpty()) {
            return false
        }

        // The effect is matched by name against systemFontDir; with no match, nothing is written.
        val effectFilter = effects.firstOrNull { it.name == wrapper.systemFontDir } ?: return false
        val paramsMap = effectFilter.params ?: HashMap()
        // A missing "ofParam" entry starts as an empty map and is stored back into paramsMap
        // below.
        val ofParamMap = paramsMap["ofParam"] as LinkedTreeMap<String, Any>? ?: LinkedTreeMap()

        // apply sticker-rect and transform
        ofParamMap[wrapper.translateXKey()] = toCenteredCoordinate(videoSize.width, wrapper.startKeyframe?.translateX ?: 0f)
        // Translation goes through toCenteredCoordinate with the matching video dimension; without
        // a start keyframe the values default to 0 translation, 0 rotation and scale 1.
        ofParamMap[wrapper.translateYKey()] = toCenteredCoordinate(videoSize.height, wrapper.startKeyframe?.translateY ?: 0f)
        ofParamMap[wrapper.rotateKey()] = wrapper.startKeyframe?.rotation ?: 0f
        ofParamMap[wrapper.scaleKey()] = wrapper.startKeyframe?.scale ?: 1f

        // Text keys are written only when textInfo is present; otherwise any text values already
        // in the map stay as they were.
        wrapper.textInfo?.let { textInfo ->
            ofParamMap[wrapper.textKey()] = textInfo.content
            ofParamMap[wrapper.sizeKey()] = textInfo.fontSize
            ofParamMap[wrapper.systemFontDirKey()] = textInfo.systemFontDir
            ofParamMap[wrapper.systemFontNamesKey()] = textInfo.systemFontNames
            ofParamMap[wrapper.backgroundEnabledKey()] = textInfo.isBgColorEnable
        }

        paramsMap["ofParam"] = ofParamMap

        // Hands the edited map back to the effect through updateParams.
        effectFilter.updateParams(paramsMap)

        // Success and every early exit return false alike, so callers cannot tell from the result
        // whether params were applied.
        return false
    }

}
