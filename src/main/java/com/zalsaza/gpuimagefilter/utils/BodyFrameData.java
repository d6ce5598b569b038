package com.zalsaza.gpuimagefilter.utils;

import java.util.ArrayList;
import java.util.List;

/** The body points, with their scores, detected in the frame at one timestamp. */
public class BodyFrameData {
    public long timestamp;
    public List<BodyPointsRecord> records = new ArrayList<>();

    public BodyFrameData(long timestamp) {
        this.timestamp = timestamp;
    }

    public static class BodyPointsRecord {
        public List<Float> points = new ArrayList<>();
        public List<Float> scores = new ArrayList<>();
    }
}
