package com.yy.skymedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SkyMedia SDK's track: clips one after the other on the timeline.
 */
public class SkyTrack extends SkyObject {
    final List<SkyClip> clips = new ArrayList<>();
    private boolean mMute;

    protected SkyTrack() {
        mNativeAddress = SkyEngine.register(this);
    }

    public boolean isMute() {
        return mMute;
    }

    public void setMute(boolean mute) {
        mMute = mute;
    }

    public SkyClip[] getClips() {
        return clips.toArray(new SkyClip[0]);
    }

    /** Appends the part range (seconds) of the resource after the last clip. */
    public SkyClip appendClip(SkyResource resource, SkyTimeRange range) {
        SkyClip clip = new SkyClip(this, resource, range, getDuration());
        clips.add(clip);
        return clip;
    }

    public void removeClip(SkyClip clip) {
        clips.remove(clip);
    }

    public double getDuration() {
        double end = 0;
        for (SkyClip clip : clips) {
            end = Math.max(end, clip.getStartTime() + clip.getDuration());
        }
        return end;
    }

    /** The clip shown at time (seconds), or null. */
    public SkyClip clipAt(double time) {
        for (SkyClip clip : clips) {
            double start = clip.getStartTime();
            if (time >= start && time < start + clip.getDuration()) {
                return clip;
            }
        }
        return null;
    }
}
