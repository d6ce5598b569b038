package com.zalsaza.gpuimagefilter.param;

public class ExternalTextureFilterParameter extends BaseFilterParameter {
}
