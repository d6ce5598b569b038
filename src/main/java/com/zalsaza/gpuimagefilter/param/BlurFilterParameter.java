package com.zalsaza.gpuimagefilter.param;

public class BlurFilterParameter extends BaseFilterParameter {
}
