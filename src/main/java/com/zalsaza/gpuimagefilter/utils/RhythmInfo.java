package com.zalsaza.gpuimagefilter.utils;

import java.util.List;

/**
 * The rhythm of a music track: its beats and the PCM levels they were found in.
 */
public class RhythmInfo {
    public List<Long> rhythmInfoBeatList;
    public List<Float> rhythmInfoPcmList;
}
