package com.zalsaza.gpuimagefilter.filter;

public class BlurFilter extends BaseFilter {
}
