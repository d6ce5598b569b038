package com.yy.hiidostatis.api;

import java.util.Map;

/**
 * 作用：打点<br>
 */
public interface StatisReporter {
    /**
     * 打点
     *
     * @param action     事件类型
     * @param label      事件特征
     * @param timestamp  发生事件的时间
     */
    void reportEvent(String action, int count, String label, String eventValue, long timestamp, int last_index);

    /**
     * 打简单点
     *
     * @param action 事件类型
     * @param time   发生事件的时间
     * @param label  事件特征
     */
    void reportAction(int action, String other1, long time, String label, Map<String, String> other2);

    /**
     * Returns the collector that WellatoSDK.getStatisLogger hands out to callers, so each
     * implementation must supply one.
     */
    LogCollector getLogCollector();
}
