package com.zalsaza.gpuimagefilter.param;

public class ColorTableFilterParameter extends BaseFilterParameter {
}
