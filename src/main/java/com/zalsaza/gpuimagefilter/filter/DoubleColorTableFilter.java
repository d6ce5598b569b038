package com.zalsaza.gpuimagefilter.filter;

public class DoubleColorTableFilter extends BaseFilter {
}
