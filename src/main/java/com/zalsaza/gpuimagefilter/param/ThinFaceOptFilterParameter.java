package com.zalsaza.gpuimagefilter.param;

public class ThinFaceOptFilterParameter extends BaseFilterParameter {
}
