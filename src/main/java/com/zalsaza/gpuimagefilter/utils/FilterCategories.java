package com.zalsaza.gpuimagefilter.utils;

public class FilterCategories {
    /** A segment mask of the frame at one timestamp. */
    public static class FilterCategoryInfo {
        public long timestamp;
        public int width;
        public int height;
        public byte[] data;
    }
}
