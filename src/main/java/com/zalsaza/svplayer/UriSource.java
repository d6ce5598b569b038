package com.zalsaza.svplayer;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.util.Map;

/** A player source of one URI (and maybe a separate audio URI): opens its extractors. */
public class UriSource {
    protected Context mContext;
    protected Uri mUri;
    protected Map<String, String> mHeaders;
    protected Uri mAudioUri;
    protected Map<String, String> mAudioHeaders;

    public UriSource(Context context, Uri uri) {
        this(context, uri, null, null, null);
    }

    public UriSource(Context context, Uri uri, Map<String, String> headers) {
        this(context, uri, headers, null, null);
    }

    public UriSource(Context context, Uri uri, Uri audioUri) {
        this(context, uri, null, audioUri, null);
    }

    public UriSource(Context context, Uri uri, Map<String, String> headers, Uri audioUri, Map<String, String> audioHeaders) {
        mContext = context;
        mUri = uri;
        mHeaders = headers;
        mAudioUri = audioUri;
        mAudioHeaders = audioHeaders;
    }

    public MediaExtractor getVideoExtractor() throws IOException {
        MediaExtractor extractor = new MediaExtractor(3);
        extractor.setDataSource(mContext, mUri, mHeaders);
        return extractor;
    }

    public MediaExtractor getAudioExtractor() throws IOException {
        MediaExtractor extractor = new MediaExtractor(3);
        if (mAudioUri != null) {
            extractor.setDataSource(mContext, mAudioUri, mAudioHeaders);
        } else {
            extractor.setDataSource(mContext, mUri, mHeaders);
        }
        return extractor;
    }
}
