package com.zalsaza.gpuimagefilter.param;

import android.os.Handler;

import com.zalsaza.svplayer.TimeRange;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/** The clips of a multi-clip source, and the source's handler that the filter side talks to. */
public class SourceCompositorFilterParameter extends BaseFilterParameter {
    public String mVideoInfoJson;
    public ArrayList<String> mVideoPaths;
    public LinkedHashMap<String, TimeRange> mTimeRanges;
    public transient Handler mHandler;
    public String mCurVideoPath;

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void setCurVideoPath(String path) {
        mCurVideoPath = path;
    }
}
