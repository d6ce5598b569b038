package com.zalsaza.gpuimagefilter.param;

import java.util.ArrayList;
import java.util.List;

public class DecodedVideoFilterParameter extends EffectVideoFilterParameter {
    public List<VideoInfo> mVideoInfoList = new ArrayList<>();

    public static class VideoInfo {
        public String videoPath;
        /** ms */
        public long startTime;
        public boolean loop;
    }
}
