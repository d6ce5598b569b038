package com.zalsaza.gpuimagefilter.param;

public class VideoResizeFilterParameter extends BaseFilterParameter {
}
