package com.zalsaza.gpuimagefilter.param;

public class ThinFaceFilterParameter extends BaseFilterParameter {
}
