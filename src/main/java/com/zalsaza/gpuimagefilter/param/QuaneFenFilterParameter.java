package com.zalsaza.gpuimagefilter.param;

public class QuaneFenFilterParameter extends BaseFilterParameter {
}
