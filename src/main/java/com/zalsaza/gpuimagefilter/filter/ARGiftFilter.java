package com.zalsaza.gpuimagefilter.filter;

public class ARGiftFilter extends BaseFilter {
}
