package com.zalsaza.gpuimagefilter.filter;

public class OFGameFilter extends BaseFilter {
}
