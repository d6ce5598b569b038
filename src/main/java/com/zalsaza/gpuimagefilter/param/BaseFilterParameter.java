package com.zalsaza.gpuimagefilter.param;

import java.util.HashMap;
import java.util.Map;

/**
 * One parameter set of a filter. mOPType says which parts a filter applies: 1 effect path,
 * 2 UI conf, 8 messages/face data/private conf, 0x10 message callback, 0x40 videos or seek,
 * 0x100 prepared callback. A start and end of -1 mean the whole time line.
 */
public class BaseFilterParameter {
    public int mParameterID;
    public int mOPType;
    public Map<String, Object> mPrivateConf = new HashMap<>();
    public long mStartPtsMs = -1;
    public long mEndPtsMs = -1;
    public boolean mVisible = true;
}
