package com.zalsaza.gpuimagefilter.utils;

import java.util.ArrayList;
import java.util.List;

/** The face points detected in the frame at one timestamp. */
public class FaceFrameData {
    public long timestamp;
    public List<FacePointsRecord> faces = new ArrayList<>();

    public FaceFrameData(long timestamp) {
        this.timestamp = timestamp;
    }

    public static class FacePointsRecord {
        public List<Float> points = new ArrayList<>();
    }
}
