package com.yy.skymedia;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native side (skycore JNI) of SkyTimeline: serves its native methods from the
 * Java engine SkyEngine. Registered as a Robolectric shadow (robolectric.properties).
 */
@Implements(SkyTimeline.class)
public class ShadowSkyTimeline {

    private static SkyEngine.Timeline timeline(long address) {
        SkyEngine.Timeline timeline = SkyEngine.find(address);
        if (timeline == null) {
            throw new IllegalStateException("timeline released");
        }
        return timeline;
    }

    @Implementation
    protected long native_createTimeLine(String cacheDirectory, SkyAudioParams audioParams, SkyVideoParams videoParams, Object glCore) {
        return SkyEngine.register(new SkyEngine.Timeline(cacheDirectory, audioParams, videoParams));
    }

    @Implementation
    protected void native_destory(long nativeHandle) {
        SkyEngine.release(nativeHandle);
    }

    @Implementation
    protected SkyEffect native_addEffect(long timeLinePtr, SkyEffectDescriptor effectDescriptor) {
        List<SkyEffect> effects = timeline(timeLinePtr).effects;
        SkyEffect effect = SkyEngine.newEffect(effectDescriptor, effects);
        effects.add(effect);
        return effect;
    }

    @Implementation
    protected SkyTrack native_appendAudioTrack(long timeLinePtr) {
        SkyTrack track = new SkyAudioTrack();
        timeline(timeLinePtr).tracks.add(track);
        return track;
    }

    @Implementation
    protected SkyTrack native_appendVideoTrack(long timeLinePtr) {
        SkyTrack track = new SkyVideoTrack();
        timeline(timeLinePtr).tracks.add(track);
        return track;
    }

    private static List<SkyObject> objects(SkyEngine.Timeline timeline) {
        List<SkyObject> all = new ArrayList<>(timeline.effects);
        for (SkyTrack track : timeline.tracks) {
            all.add(track);
            for (SkyClip clip : track.clips) {
                all.add(clip);
                all.addAll(clip.effects);
            }
        }
        return all;
    }

    private static <T extends SkyObject> T byName(long timeLinePtr, String name, Class<T> kind) {
        for (SkyObject object : objects(timeline(timeLinePtr))) {
            if (kind.isInstance(object) && name.equals(object.getName())) {
                return kind.cast(object);
            }
        }
        return null;
    }

    @Implementation
    protected SkyClip native_findClipByName(long timeLinePtr, String clipName) {
        return byName(timeLinePtr, clipName, SkyClip.class);
    }

    @Implementation
    protected SkyEffect native_findEffectByName(long timeLinePtr, String clipName) {
        return byName(timeLinePtr, clipName, SkyEffect.class);
    }

    @Implementation
    protected SkyObject native_findObjectByName(long timeLinePtr, String clipName) {
        return byName(timeLinePtr, clipName, SkyObject.class);
    }

    @Implementation
    protected SkyTrack native_findTrackByName(long timeLinePtr, String clipName) {
        return byName(timeLinePtr, clipName, SkyTrack.class);
    }

    @Implementation
    protected SkyTransition native_findTransitionByName(long timeLinePtr, String clipName) {
        return byName(timeLinePtr, clipName, SkyTransition.class);
    }

    @Implementation
    protected double native_getAudioDuration(long timeLinePtr) {
        return SkyEngine.trackDuration(timeline(timeLinePtr), SkyAudioTrack.class);
    }

    @Implementation
    protected SkyAudioParams native_getAudioParams(long timeLinePtr) {
        return timeline(timeLinePtr).audioParams;
    }

    @Implementation
    protected double native_getCurrentTime(long timeLinePtr) {
        return timeline(timeLinePtr).currentTime;
    }

    @Implementation
    protected double native_getDuration(long timeLinePtr) {
        return SkyEngine.getDuration(timeLinePtr);
    }

    @Implementation
    protected SkyEffect[] native_getEffects(long timeLinePtr) {
        return timeline(timeLinePtr).effects.toArray(new SkyEffect[0]);
    }

    @Implementation
    protected SkyTrack native_getTrackAt(long timeLinePtr, int index) {
        List<SkyTrack> tracks = timeline(timeLinePtr).tracks;
        return index >= 0 && index < tracks.size() ? tracks.get(index) : null;
    }

    @Implementation
    protected SkyTrack[] native_getTracks(long timeLinePtr) {
        return timeline(timeLinePtr).tracks.toArray(new SkyTrack[0]);
    }

    @Implementation
    protected double native_getVideoDuration(long timeLinePtr) {
        return SkyEngine.trackDuration(timeline(timeLinePtr), SkyVideoTrack.class);
    }

    /** The set video size, or the first picture's size while none is set. */
    @Implementation
    protected SkyVideoParams native_getVideoParams(long timeLinePtr) {
        SkyEngine.Timeline timeline = timeline(timeLinePtr);
        int[] size = SkyEngine.frameSize(timeline);
        SkyVideoParams params = new SkyVideoParams();
        params.width = size[0];
        params.height = size[1];
        params.frameRate = timeline.videoParams.frameRate;
        params.scaleMode = timeline.videoParams.scaleMode;
        return params;
    }

    @Implementation
    protected boolean native_moveTrack(long timeLinePtr, long srcTrackPtr, int dstIndex) {
        List<SkyTrack> tracks = timeline(timeLinePtr).tracks;
        SkyTrack track = SkyEngine.find(srcTrackPtr);
        if (track == null || dstIndex < 0 || dstIndex >= tracks.size() || !tracks.remove(track)) {
            return false;
        }
        tracks.add(dstIndex, track);
        return true;
    }

    @Implementation
    protected int native_numberOfEffects(long timeLinePtr) {
        return timeline(timeLinePtr).effects.size();
    }

    @Implementation
    protected int native_numberOfTracks(long timeLinePtr) {
        return timeline(timeLinePtr).tracks.size();
    }

    @Implementation
    protected void native_removeTrack(long timeLinePtr, long trackPtr) {
        timeline(timeLinePtr).tracks.remove(SkyEngine.<SkyTrack>find(trackPtr));
    }

    /** Saves the tracks (kind, name, mute, clips with path, range and effects) as JSON. */
    @Implementation
    protected String native_saveToJson(long timeLinePtr, String[] ids) {
        List<Map<String, Object>> tracks = new ArrayList<>();
        for (SkyTrack track : timeline(timeLinePtr).tracks) {
            Map<String, Object> t = new HashMap<>();
            t.put("kind", track instanceof SkyAudioTrack ? "audio" : "video");
            t.put("name", track.getName());
            t.put("mute", track.isMute());
            List<Map<String, Object>> clips = new ArrayList<>();
            for (SkyClip clip : track.clips) {
                Map<String, Object> c = new HashMap<>();
                c.put("name", clip.getName());
                c.put("path", clip.getResource().getPath());
                c.put("begin", clip.getRange().beginTime);
                c.put("end", clip.getRange().endTime);
                List<Map<String, Object>> effects = new ArrayList<>();
                for (SkyEffect effect : clip.effects) {
                    SkyEngine.Effect e = SkyEngine.find(effect.getNativeAddress());
                    Map<String, Object> m = new HashMap<>();
                    m.put("name", effect.getName());
                    m.put("className", e.descriptor.effectClassName);
                    m.put("params", e.params);
                    effects.add(m);
                }
                c.put("effects", effects);
                clips.add(c);
            }
            t.put("clips", clips);
            tracks.add(t);
        }
        Map<String, Object> root = new HashMap<>();
        root.put("tracks", tracks);
        return new Gson().toJson(root);
    }

    /** Rebuilds the tracks from JSON written by native_saveToJson. */
    @Implementation
    @SuppressWarnings("unchecked")
    protected boolean native_loadFromJson(long timeLinePtr, String json, String[] ids) {
        Map<String, Object> root;
        try {
            root = new Gson().fromJson(json, new TypeToken<Map<String, Object>>() {}.getType());
        } catch (RuntimeException e) {
            return false;
        }
        if (root == null || !(root.get("tracks") instanceof List)) {
            return false;
        }
        SkyEngine.Timeline timeline = timeline(timeLinePtr);
        timeline.tracks.clear();
        for (Map<String, Object> t : (List<Map<String, Object>>) root.get("tracks")) {
            SkyTrack track = "audio".equals(t.get("kind")) ? new SkyAudioTrack() : new SkyVideoTrack();
            track.setName((String) t.get("name"));
            track.setMute(Boolean.TRUE.equals(t.get("mute")));
            for (Map<String, Object> c : (List<Map<String, Object>>) t.get("clips")) {
                String path = (String) c.get("path");
                SkyResource resource = path.isEmpty() ? SkyResource.makeGap() : new SkyResource(path);
                SkyClip clip = track.appendClip(resource,
                        new SkyTimeRange((Double) c.get("begin"), (Double) c.get("end")));
                clip.setName((String) c.get("name"));
                for (Map<String, Object> m : (List<Map<String, Object>>) c.get("effects")) {
                    SkyEffectDescriptor descriptor = new SkyEffectDescriptor();
                    descriptor.effectClassName = (String) m.get("className");
                    descriptor.params = new Gson().fromJson((String) m.get("params"),
                            new TypeToken<Map<String, Object>>() {}.getType());
                    clip.addEffect(descriptor).setName((String) m.get("name"));
                }
            }
            timeline.tracks.add(track);
        }
        return true;
    }

    @Implementation
    protected void native_seekTo(long timeLinePtr, double timestamp) {
        timeline(timeLinePtr).currentTime = Math.max(0, Math.min(timestamp, SkyEngine.getDuration(timeLinePtr)));
    }

    @Implementation
    protected void native_setVideoParams(long timeLinePtr, SkyVideoParams videoParams) {
        timeline(timeLinePtr).videoParams = videoParams;
    }

    @Implementation
    protected SkyVideoFrame native_snapCurrentVideo(long timeLinePtr) {
        return native_snapVideoAtTime(timeLinePtr, timeline(timeLinePtr).currentTime);
    }

    @Implementation
    protected SkyVideoFrame native_snapVideoAtTime(long timeLinePtr, double timestamp) {
        return new SkyVideoFrame(SkyEngine.register(SkyEngine.renderFrame(timeLinePtr, timestamp, 0, 0)));
    }
}
