/*
 * Java front for a native object held as mNativeAddress; each public method passes that address to
 * a matching native call. Structured inputs such as avatar info, face frame data and parameter
 * values are serialised to JSON with Gson. getOFParam parses the JSON that comes back into generic
 * Java objects.
 */
package com.yy.skymedia;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.venus.Venus;

/**
 * 该类适用于时间轴内部与OF进行交互
 */
public final class SkyOFWrapper {
    /**
     * Handle passed to every native call; no Java code in this class assigns it.
     */
    private long mNativeAddress;

    /// 数字人信息
    public static class AvatarInfo {
        public @NonNull String imagePath;           // 底图路径
        public @NonNull String modelPath;           // 模型路径
        public @NonNull String outputFilePath;      // 输出路径
        public AvatarInfo() {
            // Empty strings rather than null, so Gson, which omits null fields by default, still
            // writes all three keys.
            this.imagePath = "";
            this.modelPath = "";
            this.outputFilePath = "";
        }
    }

    public SkyOFWrapper() {
    }

    /**
     * 对象地址
     */
    public long getNativeAddress() {
        return mNativeAddress;
    }

    /**
     * 获取OF参数,以JSON解析后返回
     * @param msgName 参数标识
     */
    @SuppressWarnings("unused")
    public @Nullable Object getOFParam(String msgName) {
        // A null result from native code gives null. Any other result is parsed with Object.class,
        // so objects become maps, arrays become lists and numbers become Double.
        String json = native_getOFParam(mNativeAddress, msgName);
        if (json != null) {
            Gson gson = new Gson();
            return gson.fromJson(json, Object.class);
        }
        return null;
    }

    /**
     * 清除所有的消息
     */
    @SuppressWarnings("unused")
    public void removeAllMessages() {
        native_removeAllMessages(mNativeAddress);
    }

    /**
     * 设置需要OF接收处理的消息
     * @param msg 消息体
     */
    @SuppressWarnings("unused")
    public void sendMessage(@NonNull String msg) {
        native_sendMessage(mNativeAddress, msg);
    }

    /**
     * 设置需要OF接收处理的消息(定时)
     * @param time 指定的时间
     * @param msg 消息体
     */
    @SuppressWarnings("unused")
    public void sendTimedMessage(double time, @NonNull String msg) {
        native_sendTimedMessage(mNativeAddress, time, msg);
    }

    /**
     * 设置数字人输入信息
     */
    @SuppressWarnings("unused")
    public void setAvatarInfo(@NonNull AvatarInfo info) {
        // A new Gson is created for each call, so no serialiser state is shared between calls.
        Gson gson = new Gson();
        String json = gson.toJson(info);
        native_setAvatarInfo(mNativeAddress, json);
    }

    /**
     * 设置人脸帧数据
     */
    @SuppressWarnings("unused")
    public void setFaceFrameDataArray(@NonNull Venus.VN_FaceFrameDataArr data) {
        Gson gson = new Gson();
        String json = gson.toJson(data);
        native_setFaceFrameDataArray(mNativeAddress, json);
    }

    /**
     * 设置消息回调
     */
    @SuppressWarnings("unused")
    public void setMessageCallback(@NonNull SkyOFMessageCallback cb) {
        native_setMessageCallback(mNativeAddress, cb);
    }

    /**
     * 设置是否需要更新时长
     * @param b true 需要更新
     *          false 不更新
     */
    @SuppressWarnings("unused")
    public void setNeedsUpdateDuration(boolean b) {
        native_setNeedsUpdateDuration(mNativeAddress, b);
    }

    /**
     * 设置OF参数,值以JSON传入
     */
    public void setOFParam(String name, @NonNull Object value) {
        Gson gson = new Gson();
        // Serialised by the value's runtime class: the integer 5 becomes 5 and the string abc
        // becomes a quoted JSON string.
        String json = gson.toJson(value);
        native_setOFParam(mNativeAddress, name, json);
    }

    native private String native_getOFParam(long composition, String name);

    native private void native_removeAllMessages(long handle);

    native private void native_sendMessage(long handle, String msg);

    native private void native_sendTimedMessage(long handle, double time, String msg);

    native private void native_setAvatarInfo(long handle, String json);

    native private void native_setFaceFrameDataArray(long handle, String json);

    native private void native_setMessageCallback(long handle, SkyOFMessageCallback callback);

    native private void native_setNeedsUpdateDuration(long composition, boolean needUpdate);

    /**
     * 设置OF类型的扩展参数
     */
    native private void native_setOFParam(long composition, String name, String value);
}
