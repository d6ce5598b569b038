package com.zalsaza.gpuimagefilter.param;

public class PuzzleFilterParameter extends BaseFilterParameter {
}
