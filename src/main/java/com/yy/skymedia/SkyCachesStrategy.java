package com.yy.skymedia;

/**
 * 缓存策略
 */
public final class SkyCachesStrategy {
    /**
     * Values are plain ints, as used by SkyFrameDataDescriptor.skyCachesStrategy.
     */
    public static final int SkyCachesStrategy_None = 0; //不做cache
    public static final int SkyCachesStrategy_Memory = 1; //内存cache buffer
    public static final int SkyCachesStrategy_MemoryAndDisk = 2; //内存+ 磁盘cache
}
