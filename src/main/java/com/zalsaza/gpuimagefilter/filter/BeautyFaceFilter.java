package com.zalsaza.gpuimagefilter.filter;

public class BeautyFaceFilter extends BaseFilter {
}
