package com.zalsaza.svplayer;

import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import com.zalsaza.svplayer.surface.InputSurface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A MediaCodec decoder for the clips of a MediaExtractorCompositor: one codec per MIME type,
 * the current one chosen by makeCurrent (also when the compositor moves to a clip of another
 * type). With the cache disabled, the codec of a type left behind is released.
 */
public class MediaCodecWrapperCompositor implements ICodec, MediaExtractorCompositorListener {
    private final java.util.HashMap<String, MediaCodec> codecs = new java.util.HashMap<>();
    private MediaCodec current;
    private boolean cacheDisabled;
    private MediaFormat format;
    private Surface surface;

    public MediaCodecWrapperCompositor() {
    }

    public MediaCodecWrapperCompositor(String mime, MediaDecoder.CodecType type) throws IOException {
        current = MediaCodec.createDecoderByType(mime);
        codecs.put(mime, current);
    }

    public void disableCacheCodec(boolean disabled) {
        cacheDisabled = disabled;
    }

    /** Creates the decoders of the compositor's clips. */
    public void initCodecs(MediaExtractorCompositor compositor) throws IOException {
        for (String mime : compositor.getMimes()) {
            if (!codecs.containsKey(mime)) codecs.put(mime, MediaCodec.createDecoderByType(mime));
        }
    }

    public void makeCurrent(String mime) {
        MediaCodec codec = codecs.get(mime);
        if (codec == null) {
            try {
                codec = MediaCodec.createDecoderByType(mime);
            } catch (IOException e) {
                return;
            }
            codecs.put(mime, codec);
        }
        if (cacheDisabled && current != null && current != codec) {
            codecs.values().remove(current);
            current.release();
        }
        current = codec;
    }

    public void configure(MediaFormat format, InputSurface surface, MediaCrypto crypto, int flags) {
        configure(format, surface.getSurface(), crypto, flags);
    }

    @Override
    public void configure(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
        this.format = format;
        this.surface = surface;
        current.configure(format, surface, crypto, flags);
    }

    @Override
    public void onClipChanged(String key, MediaFormat clipFormat) {
        String mime = clipFormat.getString(MediaFormat.KEY_MIME);
        if (format != null && !mime.equals(format.getString(MediaFormat.KEY_MIME))) {
            current.stop();
            makeCurrent(mime);
            configure(clipFormat, surface, null, 0);
            current.start();
        }
    }

    @Override
    public void start() {
        current.start();
    }

    @Override
    public void stop() {
        current.stop();
    }

    @Override
    public void release() {
        for (MediaCodec codec : codecs.values()) codec.release();
        codecs.clear();
    }

    @Override
    public void flush() {
        current.flush();
    }

    @Override
    public MediaFormat getOutputFormat() {
        return current.getOutputFormat();
    }

    @Override
    public int dequeueInputBuffer(long timeoutUs) {
        return current.dequeueInputBuffer(timeoutUs);
    }

    @Override
    public void queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) {
        current.queueInputBuffer(index, offset, size, presentationTimeUs, flags);
    }

    @Override
    public int dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
        return current.dequeueOutputBuffer(info, timeoutUs);
    }

    @Override
    public void releaseOutputBuffer(int index, boolean render) {
        current.releaseOutputBuffer(index, render);
    }

    @Override
    public ByteBuffer getInputBuffer(int index) {
        return current.getInputBuffer(index);
    }

    @Override
    public ByteBuffer getOutputBuffer(int index) {
        return current.getOutputBuffer(index);
    }

    @Override
    public String getName() {
        return current.getName();
    }
}
