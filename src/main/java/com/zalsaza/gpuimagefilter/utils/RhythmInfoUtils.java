package com.zalsaza.gpuimagefilter.utils;

public class RhythmInfoUtils {

    public static class Holder {
    }

    /**
     * 从音频轨道文件中获取音频信息
     *
     * @param musicTrackPath 音频轨道文件
     * @return 当前总是返回null
     */
    public static RhythmInfo getRhythmInfo(String musicTrackPath) {
        // Always returns null; the path is not read.
        return null;
    }
}
