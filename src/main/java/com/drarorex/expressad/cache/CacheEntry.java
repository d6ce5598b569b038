/*
 * Per-key record for a cached item. It holds the key, a set of tags, ready and expired flags, a
 * level, a priority, a content type, a DurationFormatter payload and the creation time. Values are
 * only stored and returned here; no method acts on the flags or the priority.
 */
package com.drarorex.expressad.cache;

import com.drarorex.expressad.foundation.entity.DurationFormatter;

import java.util.HashSet;

public final class CacheEntry {
    public static int instanceCount;
    private String key;
    private HashSet<String> tags;

    private boolean ready;
    private boolean expired;
    private int level;
    private int priority;
    private String contentType;
    /**
     * Counts addTag calls, including the one in the constructor, so it starts at 1.
     */
    private int useCount;
    public static int defaultPriority = 1;
    private DurationFormatter payload;
    private long timestamp;


    public CacheEntry(String key, String tag) {
        this.tags = new HashSet<>();
        // Set once to the construction time in milliseconds; no method updates it.
        this.timestamp = System.currentTimeMillis();

        this.key = key;
        addTag(tag);
    }

    private String getKey() {
        return key;
    }

    private HashSet<String> getTags() {
        return tags;
    }

    public final boolean getReady() {
        return ready;
    }

    public final boolean getExpired() {
        return expired;
    }

    public final int getLevel() {
        return level;
    }

    public final int getPriority() {
        return priority;
    }

    public final String getContentType() {
        return contentType;
    }

    /**
     * 得到有效载荷
     *
     * @return {@link DurationFormatter }
     */
    public final DurationFormatter getPayload() {
        return payload;
    }

    public final int getUseCount() {
        return useCount;
    }

    /**
     * 得到时间
     *
     * @return long
     */
    public final long getTimestamp() {
        return timestamp;
    }

    /**
     * 设置是否就绪
     *
     * @param ready 是否就绪
     */
    public final void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * 设置是否过期
     *
     * @param expired 是否过期
     */
    public final void setExpired(boolean expired) {
        this.expired = expired;
    }

    /**
     * 设置级别
     *
     * @param level 级别
     */
    public final void setLevel(int level) {
        this.level = level;
    }

    /**
     * 设置优先级
     *
     * @param priority 优先级
     */
    public final void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * 设置内容类型
     *
     * @param contentType 内容类型
     */
    public final void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * 添加标签并增加使用次数
     *
     * @param tag 标签
     */
    public final void addTag(String tag) {
        // The count rises even when the tag is already present: new CacheEntry("k", "a") followed
        // by addTag("a") leaves the tags as {a} but useCount at 2.
        this.useCount++;
        this.tags.add(tag);
    }

    /**
     * 设置有效载荷
     *
     * @param payload 有效载荷
     */
    public final void setPayload(DurationFormatter payload) {
        this.payload = payload;
    }
}
