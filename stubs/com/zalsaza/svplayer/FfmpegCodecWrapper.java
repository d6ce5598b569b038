package com.zalsaza.svplayer;

import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;

/**
 * Stand-in for the engine's FFmpeg software decoder (native), which can't be had here. It keeps
 * MediaCodec's contract (input and output buffers by index, end of stream, format report through
 * NativeFfmpeg.Callback before the first frame) but does not decode the bitstream: each sample
 * gives one I420 frame of the format's size, grey at the mean of the sample's bytes.
 */
public class FfmpegCodecWrapper implements ICodec {
    public interface Callback {
        void onError(int code, String message);
    }

    private static final int BUFFERS = 4;
    private final NativeFfmpeg.Callback formatCallback;
    private final ByteBuffer[] inputs = new ByteBuffer[BUFFERS];
    private final ByteBuffer[] outputs = new ByteBuffer[BUFFERS];
    private final boolean[] inputBusy = new boolean[BUFFERS];
    private final boolean[] outputBusy = new boolean[BUFFERS];
    private final ArrayDeque<long[]> queued = new ArrayDeque<>();
    private Callback callback;
    private MediaFormat format;
    private int width;
    private int height;
    private boolean formatReported;

    public FfmpegCodecWrapper(Object surface, boolean softwareOnly, NativeFfmpeg.Callback formatCallback) {
        this.formatCallback = formatCallback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void configure(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
        this.format = format;
        width = format.containsKey(MediaFormat.KEY_WIDTH) ? format.getInteger(MediaFormat.KEY_WIDTH) : 0;
        height = format.containsKey(MediaFormat.KEY_HEIGHT) ? format.getInteger(MediaFormat.KEY_HEIGHT) : 0;
    }

    @Override
    public void start() {
        for (int i = 0; i < BUFFERS; i++) {
            inputs[i] = ByteBuffer.allocate(Math.max(1 << 16, width * height * 3 / 2));
            outputs[i] = ByteBuffer.allocate(width * height * 3 / 2);
        }
    }

    @Override
    public void stop() {
        flush();
    }

    @Override
    public void release() {
        flush();
    }

    @Override
    public synchronized void flush() {
        queued.clear();
        java.util.Arrays.fill(inputBusy, false);
        java.util.Arrays.fill(outputBusy, false);
    }

    @Override
    public MediaFormat getOutputFormat() {
        return format;
    }

    private static int free(boolean[] busy) {
        for (int i = 0; i < busy.length; i++) {
            if (!busy[i]) {
                busy[i] = true;
                return i;
            }
        }
        return MediaCodec.INFO_TRY_AGAIN_LATER;
    }

    @Override
    public synchronized int dequeueInputBuffer(long timeoutUs) {
        return free(inputBusy);
    }

    @Override
    public synchronized void queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) {
        queued.add(new long[]{index, offset, size, presentationTimeUs, flags});
    }

    @Override
    public synchronized int dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
        if (queued.isEmpty()) {
            return MediaCodec.INFO_TRY_AGAIN_LATER;
        }
        if (width <= 0 || height <= 0) {
            if (callback != null) callback.onError(-1, "no frame size in the format");
            return MediaCodec.INFO_TRY_AGAIN_LATER;
        }
        int out = free(outputBusy);
        if (out < 0) {
            return out;
        }
        if (!formatReported) {
            formatReported = true;
            MediaInfo mediaInfo = new MediaInfo();
            mediaInfo.width = mediaInfo.planeWidth = width;
            mediaInfo.height = mediaInfo.planeHeight = height;
            formatCallback.onFormatChanged(mediaInfo);
        }
        long[] sample = queued.poll();
        int in = (int) sample[0];
        inputBusy[in] = false;
        if ((sample[4] & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            info.set(0, 0, sample[3], MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            outputs[out].clear().limit(0);
            return out;
        }
        long sum = 0;
        for (int i = 0; i < sample[2]; i++) sum += inputs[in].get((int) sample[1] + i) & 255;
        byte luma = (byte) (sample[2] == 0 ? 0 : sum / sample[2]);
        ByteBuffer frame = outputs[out];
        frame.clear();
        for (int i = 0; i < width * height; i++) frame.put(luma);
        while (frame.hasRemaining()) frame.put((byte) 128);
        frame.flip();
        info.set(0, frame.limit(), sample[3], 0);
        return out;
    }

    @Override
    public synchronized void releaseOutputBuffer(int index, boolean render) {
        outputBusy[index] = false;
    }

    @Override
    public ByteBuffer getInputBuffer(int index) {
        inputs[index].clear();
        return inputs[index];
    }

    @Override
    public ByteBuffer getOutputBuffer(int index) {
        return outputs[index];
    }

    @Override
    public String getName() {
        return "ffmpeg";
    }
}
