package com.zalsaza.mediafilters;

import com.zalsaza.gpuimagefilter.filter.BaseFilter;
import com.zalsaza.ymrmodel.YYMediaSample;

/** Filter type 24: draws the frame into the filter's frame buffer at the output size. */
public class VideoResizeFilter extends BaseFilter {
    @Override
    public boolean processMediaSample(YYMediaSample sample, Object upstream) {
        drawTextureToFrameBuffer(sample, sample.mTextureId);
        sample.mWidth = mOutputWidth;
        sample.mHeight = mOutputHeight;
        deliverToDownStream(sample);
        return true;
    }
}
