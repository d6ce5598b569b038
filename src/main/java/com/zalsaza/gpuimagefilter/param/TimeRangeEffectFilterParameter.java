package com.zalsaza.gpuimagefilter.param;

public class TimeRangeEffectFilterParameter extends BaseFilterParameter {
}
