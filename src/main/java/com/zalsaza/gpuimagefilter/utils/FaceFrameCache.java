package com.zalsaza.gpuimagefilter.utils;

import java.util.List;

public class FaceFrameCache {
    public List<FaceFrameData> frames;

    public FaceFrameLookup lookup(long timestamp) {
        return FrameLookup.find(new FaceFrameLookup(), frames, timestamp, f -> f.timestamp);
    }

    public static class FaceFrameLookup extends FrameLookup {
    }
}
