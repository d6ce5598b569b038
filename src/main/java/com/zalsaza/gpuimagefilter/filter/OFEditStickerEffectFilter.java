package com.zalsaza.gpuimagefilter.filter;

public class OFEditStickerEffectFilter extends BaseFilter {
}
