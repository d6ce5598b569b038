package com.zalsaza.gpuimagefilter.param;

public class FadeBlendFilterParameter extends BaseFilterParameter {
}
