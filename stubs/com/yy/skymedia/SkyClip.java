package com.yy.skymedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SkyMedia SDK's clip: a range of a resource placed on a track, with effects.
 */
public class SkyClip extends SkyObject {
    private final SkyTrack mTrack;
    private SkyResource mResource;
    private final SkyTimeRange mRange;
    private final double mStartTime;
    final List<SkyEffect> effects = new ArrayList<>();

    SkyClip(SkyTrack track, SkyResource resource, SkyTimeRange range, double startTime) {
        mTrack = track;
        mResource = resource;
        mRange = range;
        mStartTime = startTime;
        mNativeAddress = SkyEngine.register(this);
    }

    public SkyTrack getTrack() {
        return mTrack;
    }

    public SkyResource getResource() {
        return mResource;
    }

    /** Puts another resource (or the same file, rewritten) in this clip's place. */
    public void updateResource(SkyResource resource) {
        mResource = resource;
    }

    public SkyTimeRange getRange() {
        return mRange;
    }

    public double getStartTime() {
        return mStartTime;
    }

    public double getDuration() {
        double end = mRange.endTime >= 0 ? mRange.endTime : mResource.getDuration();
        return Math.max(0, end - mRange.beginTime);
    }

    public SkyEffect addEffect(SkyEffectDescriptor descriptor) {
        SkyEffect effect = SkyEngine.newEffect(descriptor, effects);
        effects.add(effect);
        return effect;
    }

    public SkyEffect[] getEffects() {
        return effects.toArray(new SkyEffect[0]);
    }
}
