package com.zalsaza.svplayer;

import android.content.Context;
import android.media.MediaFormat;
import android.net.Uri;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;

/** The engine's extractor: Android's MediaExtractor; a composed source may also switch clips. */
public class MediaExtractor {
    protected android.media.MediaExtractor extractor;
    public final int mode;

    public MediaExtractor(int mode) {
        this.mode = mode;
    }

    private android.media.MediaExtractor open() {
        if (extractor == null) extractor = new android.media.MediaExtractor();
        return extractor;
    }

    public void setDataSource(String path) throws IOException {
        open().setDataSource(path);
    }

    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        open().setDataSource(context, uri, headers);
    }

    public int getTrackCount() {
        return extractor.getTrackCount();
    }

    public MediaFormat getTrackFormat(int index) {
        return extractor.getTrackFormat(index);
    }

    public void selectTrack(int index) {
        extractor.selectTrack(index);
    }

    public int readSampleData(ByteBuffer buffer, int offset) {
        return extractor.readSampleData(buffer, offset);
    }

    /** µs, -1 at the end. */
    public long getSampleTime() {
        return extractor.getSampleTime();
    }

    public boolean advance() {
        return extractor.advance();
    }

    public void seekTo(long timeUs, int mode) {
        extractor.seekTo(timeUs, mode);
    }

    /** 0: the samples go on as before; 1: a new codec config; 2: the end of a clip. */
    public int videoChangedType() {
        return 0;
    }

    public void release() {
        if (extractor != null) extractor.release();
        extractor = null;
    }
}
