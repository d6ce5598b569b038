package com.zalsaza.gpuimagefilter.param;

public class OFGameParameter extends BaseFilterParameter {
}
