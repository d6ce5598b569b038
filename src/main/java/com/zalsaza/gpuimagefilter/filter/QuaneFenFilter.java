package com.zalsaza.gpuimagefilter.filter;

public class QuaneFenFilter extends BaseFilter {
}
