package com.zalsaza.gpuimagefilter.param;

public class OFEditStickerEffectFilterParameter extends BaseFilterParameter {
}
