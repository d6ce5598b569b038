package com.zalsaza.gpuimagefilter.utils;

import java.util.List;

public class BodyFrameCache {
    public List<BodyFrameData> frames;

    public BodyFrameLookup lookup(long timestamp) {
        return FrameLookup.find(new BodyFrameLookup(), frames, timestamp, f -> f.timestamp);
    }

    public static class BodyFrameLookup extends FrameLookup {
    }
}
