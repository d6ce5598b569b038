package com.zalsaza.gpuimagefilter.param;

public class ThinFaceLiftFilterParameter extends BaseFilterParameter {
}
