/*
 * Event record built on BaseStatisContent's key-value data. Alongside the map it carries the event
 * name, timestamp, cache TTL and upload flags for compression, realtime, encryption, anonymity and
 * priority. Every constructor draws a sequence number from a counter shared by all instances and
 * assigns a fresh GUID. setGuid stores that GUID both in a field and in the map under "guid". copy
 * rebuilds another instance from all of these parts.
 */
package com.yy.hiidostatis.api;

import com.yy.hiidostatis.inner.BaseStatisContent;
import com.yy.hiidostatis.inner.util.GuidUtil;

import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 作用:内容实体
 * <p>
 * 封装content上报所携带的数据实体
 */
public class StatisContent extends BaseStatisContent {
    /**
     * 事件名称
     */
    public String eventName;
    /**
     * 事件时间戳
     */
    public long timestamp;
    /**
     * 是否压缩
     */
    public boolean compressed = true;

    /**
     * No initializer, so it starts at 0 unless setCacheTtl or copy sets it.
     */
    public int cacheTtl;
    /**
     * 是否是实时类型内容
     */
    public boolean realtime = true;

    public boolean encrypted = true;

    /**
     * 是否匿名上传数据
     */
    public boolean anonymous = false;

    /**
     * 内容优先级
     */
    public Priority priority = Priority.PRIORITY_NORMAL;
    public String guid;
    public int sequenceId;
    /**
     * Shared by all instances and atomic, so contents created on different threads still get
     * distinct ids. It starts at 0, so the first id handed out is 1, and incrementAndGet wraps to
     * negative after Integer.MAX_VALUE.
     */
    public static AtomicInteger sequenceCounter = new AtomicInteger(0);

    /**
     * 生成内容的GUID
     *
     * @return 生成的GUID
     */
    public static String generateGuid() {
        return GuidUtil.generate();
    }

    public StatisContent(String event) {
        super();
        this.eventName = event;
        sequenceId = sequenceCounter.incrementAndGet();
        // This goes through setGuid rather than the field so that the "guid" entry also lands in
        // the data map.
        setGuid(generateGuid());
    }

    public StatisContent() {
        super();
        sequenceId = sequenceCounter.incrementAndGet();
        setGuid(generateGuid());
    }


    /**
     * 上传的优先级
     */
    public enum Priority {
        /**
         * 高优先级
         */
        PRIORITY_HIGH,
        /**
         * 中优先级
         */
        PRIORITY_NORMAL,
        /**
         * 低优先级
         */
        PRIORITY_LOW
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    /**
     * 设置GUID
     *
     * @param guid guid
     */
    public void setGuid(String guid) {
        // Writing both keeps getGuid and the map entry equal; assigning the public field directly
        // would leave the map holding the old value.
        this.guid = guid;
        put("guid", guid);
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    /**
     * 设置优先级
     *
     * @param priority 优先级
     */
    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    /**
     * new StatisContent() draws its own sequenceId and a throwaway GUID. The map is then replaced
     * by a new TreeMap with the same comparator, and the entries are copied by reference. The
     * final setGuid restores the source GUID in both the field and the map, so the copy shares the
     * GUID but has a different sequenceId.
     */
    public StatisContent copy() {
        StatisContent content = new StatisContent();
        content.data = new TreeMap<>(BaseStatisContent.keyComparator);
        content.data.putAll(this.data);
        content.setEventName(this.eventName);
        content.setTimestamp(this.timestamp);
        content.setCompressed(this.compressed);
        content.setCacheTtl(this.cacheTtl);
        content.setRealtime(this.realtime);
        content.setEncrypted(this.encrypted);
        content.setAnonymous(this.anonymous);
        content.setPriority(this.priority);
        content.setGuid(this.guid);
        return content;
    }

    public String getEventName() {
        return eventName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getCacheTtl() {
        return cacheTtl;
    }

    public String getGuid() {
        return guid;
    }

    public Priority getPriority() {
        return priority;
    }

    public int getSequenceId() {
        return sequenceId;
    }


    public boolean isRealtime() {
        return realtime;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public void mergeFrom(StatisContent other, boolean skipExist) {
        // skipExist is passed to putContent as given.
        super.putContent(other, skipExist);
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    public void setCacheTtl(int cacheTtl) {
        this.cacheTtl = cacheTtl;
    }

    public void setRealtime(boolean realtime) {
        this.realtime = realtime;
    }

}
