package com.zalsaza.gpuimagefilter.filter;

public class OFBasketBallGameFilter extends BaseFilter {
}
