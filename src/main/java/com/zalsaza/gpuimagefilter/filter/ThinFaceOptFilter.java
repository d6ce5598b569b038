package com.zalsaza.gpuimagefilter.filter;

public class ThinFaceOptFilter extends BaseFilter {
}
