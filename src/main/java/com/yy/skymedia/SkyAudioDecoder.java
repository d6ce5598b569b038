/*
 * Wraps a native audio decoder identified by the address given to the constructor. Every call
 * passes that address to a native function. close releases the decoder and sets the address to 0,
 * so calling close twice does nothing the second time. Other methods pass whatever address is
 * stored, even 0, to native code.
 */
package com.yy.skymedia;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

/**
 * 音频解码器
 */
public final class SkyAudioDecoder {
    static {
    //加载so
        NativeLibraryLoader.load();
    }

    public SkyAudioDecoder(long nativeAddr) {
        mNativeAddress = nativeAddr;
    }

    @Override
    public void finalize() {

    }

    /**
     * 关闭解码器
     */
    public void close() {
        // This check is what makes a repeated close a no-op instead of a second native release.
        if (mNativeAddress != 0) {
            native_close(mNativeAddress);
            mNativeAddress = 0;
        }
    }

    /**
     * 获取音频流信息
     */
    public @NonNull SkyAudioStream getAudioStream() {
        // A null result from native code is replaced by a default SkyAudioStream, so callers never
        // receive null.
        SkyAudioStream stream = native_getAudioStream(mNativeAddress);
        if (stream != null) {
            return stream;
        }

        return new SkyAudioStream();
    }

    /**
     * 获取解码器地址
     */
    public long getNativeAddress() {
        return mNativeAddress;
    }

    /**
     * 获取音频数据
     * @param startTime 开始时间
     * @param length 数据长
     * @param params 音频的参数
     */
    public @Nullable ByteBuffer retrieveAudio(int startTime, int length,
                                              @NonNull SkyAudioParams params) {
        // startTime and length go to native code unchanged; the result may be null.
        return  native_retrieveAudio(mNativeAddress, startTime, length, params);
    }
    
    private native ByteBuffer native_retrieveAudio(long nativeAddress, int startTime, int length,
                                                   SkyAudioParams params);

    private native SkyAudioStream native_getAudioStream(long nativeAddress);

    private native void native_close(long nativeAddress);

    private long mNativeAddress = 0;

}
