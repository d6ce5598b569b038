package com.zalsaza.gpuimagefilter.filter;

public class ThinFaceLiftFilter extends BaseFilter {
}
