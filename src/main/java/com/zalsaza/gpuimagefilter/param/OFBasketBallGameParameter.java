package com.zalsaza.gpuimagefilter.param;

public class OFBasketBallGameParameter extends BaseFilterParameter {
}
