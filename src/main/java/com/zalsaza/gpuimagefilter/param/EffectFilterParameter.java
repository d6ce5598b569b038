package com.zalsaza.gpuimagefilter.param;

public class EffectFilterParameter extends BaseFilterParameter {
}
