package com.zalsaza.svplayer;

public class MediaDecoder {
    public enum CodecType {
        VIDEO,
        AUDIO
    }
}
