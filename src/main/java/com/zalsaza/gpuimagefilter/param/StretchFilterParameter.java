package com.zalsaza.gpuimagefilter.param;

public class StretchFilterParameter extends BaseFilterParameter {
}
