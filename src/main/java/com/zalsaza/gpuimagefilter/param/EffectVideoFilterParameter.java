package com.zalsaza.gpuimagefilter.param;

import elbedex.FaceDetectionInfo;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import app.player2.FilterMessageCallback;

/** An effect file with timed messages, face data and UI conf (the video effect filters' parameters). */
public class EffectVideoFilterParameter extends BaseFilterParameter {
    public String mEffectPath;
    public Map<Long, String> mFilterMessages = new HashMap<>();
    public transient WeakReference<FilterMessageCallback> mFilterMessageCallbackRef = new WeakReference<>(null);
    public transient FaceDetectionInfo mDataDetectionPointInfo;
    public Map<String, Object> mUIConf = new HashMap<>();
}
