/*
 * A Java handle to a native effect, using the inherited mNativeAddress for every native call.
 * Parameters cross the native boundary as JSON text built by Gson. getParams parses that text into
 * a map, and updateParams serializes a map back. Getters that could see null fall back to an empty
 * map or a zero time range; getInputList and getOFWrapper may return null. removeFromOwner
 * detaches the effect natively and sets the address to 0, so later calls pass 0 to native code.
 */
package com.yy.skymedia;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * effect
 */
public class SkyEffect extends SkyObject {

    /**
     * 获取资源信息
     * @return 参数
     */
    public @NonNull Map<String, Object> getParams() {
        String string = native_getParams(mNativeAddress);
        if (string != null) {
            // Parsing into a raw HashMap gives untyped values, so Gson turns JSON numbers into
            // Double and nested objects into maps. For example, {"alpha":1} comes back as "alpha"
            // mapped to 1.0.
            return new Gson().fromJson(string, new HashMap<String, Object>().getClass());
        }
        return new HashMap<>();
    }

    /**
     * 获取资源时间信息
     */
    public @NonNull SkyTimeRange getTimeRange() {
        SkyTimeRange range = native_getTimeRange(mNativeAddress);
        if (range != null) {
            return range;
        }
        // A null native range becomes an empty range from 0 to 0.
        return new SkyTimeRange(0,0);
    }

    /**
     * 更新资源参数
     */
    public void updateParams(@NonNull Map<String, Object> params) {
        // The whole map is sent as one JSON string. An int put in here reads back from getParams
        // as a Double.
        native_updateParams(mNativeAddress, new Gson().toJson(params));
    }

    /**
     * 重新加载资源
     */
    public void reload() {
        native_reload(mNativeAddress);
    }

    /**
     * 将当前资源从所属者中删除
     */
    public void removeFromOwner() {
        native_removeFromOwner(mNativeAddress);
        // Cleared because the native effect no longer belongs to this handle.
        mNativeAddress = 0;
    }

    /**
     * 获取输入列表
     */
    public @Nullable SkyInputList getInputList() {
        return native_getInputList(mNativeAddress);
    }

    /**
     * 让当前资源禁用
     * @param flag 禁用资源，SkyEffectFlags_Render 渲染，SkyEffectFlags_Callback 回调
     */
    public void disable(int flag) {
        // flag is a bit set from SkyEffectFlags: Render is 1, Callback is 2, and All is 3, which
        // is both bits.
        native_disable(mNativeAddress, flag);
    }

    /**
     * 获取orange效果
     */
    public @Nullable SkyOFWrapper getOFWrapper() {
        return native_getOFWrapper(mNativeAddress);
    }

    /**
     * 获取当前资源的编号
     */
    public int getIndex() {
        return native_getIndex(mNativeAddress);
    }

    /**
     * 移动到指定编号
     * @param index 移动到指定index,下标从0开始
     */
    public boolean moveToIndex(int index) {
        // The index is zero-based; the native boolean result is returned unchanged.
        return native_moveToIndex(mNativeAddress, index);
    }

    /**
     * 资源优先级
     */
    public void setPriority(int priority) {
        native_setPriority(mNativeAddress, priority);
    }

    /**
     * 设置资源的时间区间
     * @param range 时间区间
     */
    public void setTimeRange(@NonNull  SkyTimeRange range) {
        natvie_setTimeRange(mNativeAddress, range);
    }

    /**
     * 设置资源参数
     * @param key 参数名
     * @param curve 数据
     */
    public void setParamCurve(@NonNull String key, @NonNull SkyCurve curve) {
        native_setParamCurve(mNativeAddress, key, curve);
    }

    /**
     * 注册帧数据回调，参考SkyFrameDataDescriptor说明
     * @param descriptor 回调信息
     */
    public void addFrameDataCallback(SkyFrameDataDescriptor descriptor) {
        // The descriptor object is passed as-is; its fields are read on the native side.
        native_addFrameDataCallback(mNativeAddress, descriptor);
    }

    private native void native_addFrameDataCallback(long nativeAddress, SkyFrameDataDescriptor descriptor);

    private native void native_setParamCurve(long nativeAddress, String key, SkyCurve curve);

    private native void natvie_setTimeRange(long nativeAddress, SkyTimeRange range);

    private native void native_setPriority(long nativeAddress, int priority);

    private native boolean native_moveToIndex(long nativeAddress, int index);

    private native int native_getIndex(long nativeAddress);

    private native SkyOFWrapper native_getOFWrapper(long nativeAddress);

    private native void native_disable(long nativeAddress, int flag);

    private native SkyInputList native_getInputList(long nativeAddress);

    private native void native_removeFromOwner(long nativeAddress);

    private native void native_reload(long nativeAddress);

    private native void native_updateParams(long nativeAddress, String params);

    private native SkyTimeRange native_getTimeRange(long nativeAddress);

    private native String native_getParams(long nativeAddress);
}
