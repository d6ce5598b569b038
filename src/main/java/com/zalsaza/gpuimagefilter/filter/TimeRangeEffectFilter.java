package com.zalsaza.gpuimagefilter.filter;

public class TimeRangeEffectFilter extends BaseFilter {
}
