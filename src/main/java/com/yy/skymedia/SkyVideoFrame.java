/*
 * Wraps a native snapshot frame handle and forwards width, height and RGBA8 pixel queries to
 * native code. A handle of 0 marks the frame as released. release frees the native frame only
 * while the handle is non-zero, then zeroes it, so repeated calls skip the native release.
 */
package com.yy.skymedia;

import android.util.Log;

import java.nio.ByteBuffer;

/**
 * 视频截屏的结果
 */
public final class SkyVideoFrame {
    private static final String TAG = "SkyVideoFrame";

    static {
        NativeLibraryLoader.load();
    }

    private long mNativeAddress = 0;

    public SkyVideoFrame(long nativeAddress) {
        mNativeAddress = nativeAddress;
    }

    /**
     * 获取数据的高
     * @return 返回截屏的高
     */
    public int getHeight() {
        return native_getHeight(mNativeAddress);
    }

    public long getNativeAddress() {
        return mNativeAddress;
    }

    /**
     * 获取RGBA8格式的数据
     * @return 以字节流的格式返回所有像素的R、G、B、A值，一行内像素按照从左到右排列
     */
    public ByteBuffer getRGBA8Data() {
        // Pixels are RGBA8, four bytes per pixel. For example, a 2x2 frame yields 16 bytes.
        return native_getRGBA8Data(mNativeAddress);
    }

    /**
     * 获取数据的宽
     * @return 返回截屏的宽
     */
    public int getWidth() {
        return native_getWidth(mNativeAddress);
    }

    public void release() {
        Log.d(TAG, "SkyVideoFrame release is called.");
        // The non-zero check plus the reset below make release idempotent.
        if (mNativeAddress != 0) {
            native_release(mNativeAddress);
            mNativeAddress = 0;
        }
    }

    private native int native_getHeight(long nativeHandle);
    private native ByteBuffer native_getRGBA8Data(long nativeHandle);
    private native int native_getWidth(long nativeHandle);
    private native void native_release(long nativeHandle);
}
