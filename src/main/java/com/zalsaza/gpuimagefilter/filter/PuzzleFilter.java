package com.zalsaza.gpuimagefilter.filter;

public class PuzzleFilter extends BaseFilter {
}
