package com.zalsaza.gpuimagefilter.param;

public class DoubleColorTableFilterParameter extends BaseFilterParameter {
}
