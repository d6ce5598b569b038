package com.zalsaza.gpuimagefilter.filter;

public class ColorTableFilter extends BaseFilter {
}
