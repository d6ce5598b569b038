package com.zalsaza.gpuimagefilter.filter;

public class ThinFaceFilter extends BaseFilter {
}
