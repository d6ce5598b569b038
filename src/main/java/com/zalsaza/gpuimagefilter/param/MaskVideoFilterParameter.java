package com.zalsaza.gpuimagefilter.param;

import com.zalsaza.gpuimagefilter.filter.MaskVideoFilter;

public class MaskVideoFilterParameter extends EffectVideoFilterParameter {
    public transient MaskVideoFilter.OnVideoPreparedListener mCallBack;
    public int mSeekTimeOffset;
}
