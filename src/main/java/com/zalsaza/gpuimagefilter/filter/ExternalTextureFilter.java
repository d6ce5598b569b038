package com.zalsaza.gpuimagefilter.filter;

public class ExternalTextureFilter extends BaseFilter {
}
