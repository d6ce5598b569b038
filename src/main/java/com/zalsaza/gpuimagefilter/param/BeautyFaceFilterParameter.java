package com.zalsaza.gpuimagefilter.param;

public class BeautyFaceFilterParameter extends BaseFilterParameter {
}
