package com.zalsaza.gpuimagefilter.filter;

public class FadeBlendFilter extends BaseFilter {
}
