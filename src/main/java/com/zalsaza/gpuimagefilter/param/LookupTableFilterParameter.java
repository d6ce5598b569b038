package com.zalsaza.gpuimagefilter.param;

public class LookupTableFilterParameter extends BaseFilterParameter {
    public String mPathParam;
    /** 0..1 */
    public float mIntensityParam;
}
