package com.zalsaza.mediafilters;

import com.zalsaza.gpuimagefilter.filter.BaseFilter;

/** Filter type 24: draws the frame at the output size (BaseFilter's drawing). */
public class VideoResizeFilter extends BaseFilter {
}
