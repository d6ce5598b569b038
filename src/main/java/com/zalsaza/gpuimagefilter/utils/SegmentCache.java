package com.zalsaza.gpuimagefilter.utils;

import java.util.List;

public class SegmentCache extends FilterCategories {
    public List<FilterCategoryInfo> segments;

    public SegmentLookup lookup(long timestamp, int filterIndex) {
        return FrameLookup.find(new SegmentLookup(), segments, timestamp, s -> s.timestamp);
    }

    public static class SegmentLookup extends FrameLookup {
    }
}
