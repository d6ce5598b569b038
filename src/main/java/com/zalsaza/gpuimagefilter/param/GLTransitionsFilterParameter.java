package com.zalsaza.gpuimagefilter.param;

import android.graphics.Point;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class GLTransitionsFilterParameter extends SourceCompositorFilterParameter {
    /** {"of_functions":["{\"name\":..,\"path\":..}", ...]} */
    public String mOFEffectsJson;
    public List<TransitionInfo> mTransitionInfos;
    public ArrayList<RectF> mClipRects;
    public Point mClipSize;
    /** {"gl_functions":[...]} */
    public String mTransitionFucsJson = "";
}
