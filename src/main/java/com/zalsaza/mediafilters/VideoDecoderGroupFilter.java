package com.zalsaza.mediafilters;

import com.zalsaza.mediacodec.VideoDecodeType;
import com.zalsaza.toolbox.log.Logger;

/** The decoders of a video track; keeps the last decoder error. */
public class VideoDecoderGroupFilter extends AbstractYYMediaFilter {
    public VideoDecodeType mErrorDecodeType;
    public int mErrorCode;
    public String mErrorMessage;

    public void onDecodeError(VideoDecodeType type, int code, String message) {
        mErrorDecodeType = type;
        mErrorCode = code;
        mErrorMessage = message;
        Logger.e(IMediaFilter.TAG, "decode error " + type + " " + code + ": " + message);
    }
}
