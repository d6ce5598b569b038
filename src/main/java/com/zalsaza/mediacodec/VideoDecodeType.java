package com.zalsaza.mediacodec;

public enum VideoDecodeType {
    FFMPEG_DECODE
}
