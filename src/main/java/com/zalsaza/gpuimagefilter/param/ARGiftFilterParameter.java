package com.zalsaza.gpuimagefilter.param;

public class ARGiftFilterParameter extends BaseFilterParameter {
}
