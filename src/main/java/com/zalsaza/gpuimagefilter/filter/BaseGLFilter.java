package com.zalsaza.gpuimagefilter.filter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zalsaza.gpuimagefilter.param.BaseFilterParameter;
import com.zalsaza.gpuimagefilter.param.SourceCompositorFilterParameter;
import com.zalsaza.gpuimagefilter.utils.MessageUtils;
import com.zalsaza.svplayer.TimeRange;
import com.zalsaza.svplayer.UriSourceCompositor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A filter over the clips of a multi-clip source (UriSourceCompositor). Given the source's
 * handler by its parameter, it connects (CONNECT_FILTER with its own handler), sends the clip
 * list once connected (ADD_VIDEO_INFOS) and takes the clips' time ranges back (ADD_RANGES),
 * which reach setTimeRanges on the render thread at the next frame.
 */
public class BaseGLFilter extends BaseFilter {
    public LinkedHashMap<String, TimeRange> mSourceTimeRanges;
    public int mCurVideoIndex = -1;
    public List<String> mVideoPaths;
    public String mCurrentPath;
    private Handler mSourceHandler;
    private Handler mHandler;
    private volatile LinkedHashMap<String, TimeRange> mPendingRanges;

    @Override
    public void updateParams() {
        for (BaseFilterParameter param : mFilterInfo.parameters.values()) {
            if (param instanceof SourceCompositorFilterParameter) {
                updateParameter((SourceCompositorFilterParameter) param);
            }
        }
    }

    public synchronized void updateParameter(SourceCompositorFilterParameter param) {
        if (param == null) {
            return;
        }
        if (param.mVideoPaths != null) {
            mVideoPaths = param.mVideoPaths;
        } else if (param.mVideoInfoJson != null) {
            mVideoPaths = MessageUtils.getVideoPaths(param.mVideoInfoJson);
        }
        if (param.mTimeRanges != null) {
            mPendingRanges = param.mTimeRanges;
        }
        if (param.mHandler != null && param.mHandler != mSourceHandler) {
            mSourceHandler = param.mHandler;
            mHandler = new Handler(mSourceHandler.getLooper(), this::handleMessage);
            mSourceHandler.sendMessage(Message.obtain(mSourceHandler, UriSourceCompositor.CONNECT_FILTER, mHandler));
        }
    }

    /**
     * Applies the time ranges that came in since the last frame, keyed by the clips' file names
     * from the last "/" on, as the filters look them up.
     */
    public void prepareFrame() {
        LinkedHashMap<String, TimeRange> ranges = mPendingRanges;
        if (ranges != null) {
            mPendingRanges = null;
            LinkedHashMap<String, TimeRange> byName = new LinkedHashMap<>();
            for (java.util.Map.Entry<String, TimeRange> entry : ranges.entrySet()) {
                byName.put(entry.getKey().substring(entry.getKey().lastIndexOf('/')), entry.getValue());
            }
            setTimeRanges(byName);
        }
    }

    public void fillBundle(Bundle bundle) {
        bundle.putStringArrayList("VIDEO_PATHS", mVideoPaths == null ? null : new ArrayList<>(mVideoPaths));
    }

    public boolean handleMessage(Message msg) {
        if (msg.what == UriSourceCompositor.CONNECTED_FILTER && mSourceHandler != null) {
            Bundle bundle = new Bundle();
            fillBundle(bundle);
            mSourceHandler.sendMessage(Message.obtain(mSourceHandler, UriSourceCompositor.ADD_VIDEO_INFOS, bundle));
        } else if (msg.what == UriSourceCompositor.ADD_RANGES) {
            mPendingRanges = (LinkedHashMap<String, TimeRange>) msg.obj;
        }
        return true;
    }

    public void setTimeRanges(LinkedHashMap<String, TimeRange> timeRanges) {
        mSourceTimeRanges = timeRanges;
    }
}
