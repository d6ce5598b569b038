package com.zalsaza.gpuimagefilter.param;

public class RepeatSegmentFilterParameter extends BaseFilterParameter {
    public String mVideoPath;
}
