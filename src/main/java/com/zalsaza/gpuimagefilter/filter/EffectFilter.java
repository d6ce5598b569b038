package com.zalsaza.gpuimagefilter.filter;

public class EffectFilter extends BaseFilter {
}
