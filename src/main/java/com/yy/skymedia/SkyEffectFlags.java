package com.yy.skymedia;

/**
 *  skyeffect里的对象
 */
public final class SkyEffectFlags {
    /**
     * 禁用渲染
     */
    public static final int SkyEffectFlags_Render = 1;

    /**
     * 禁用回调
     */
    public static final int SkyEffectFlags_Callback = 2;

    /**
     * 全部禁用
     */
    public static final int SkyEffectFlags_All = (SkyEffectFlags_Render | SkyEffectFlags_Callback);
}
