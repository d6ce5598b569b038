package com.zalsaza.gpuimagefilter.filter;

public class StretchFilter extends BaseFilter {
}
