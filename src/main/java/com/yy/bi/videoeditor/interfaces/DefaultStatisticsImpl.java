/*
 * StatsReporter that records nothing and only writes each event, with its value when one is given,
 * as an info log under the DefaultStatisticsImpl tag.
 */
package com.yy.bi.videoeditor.interfaces;

import app.jalvevan.StatsReporter;

import tv.athena.klog.api.KLog;

public class DefaultStatisticsImpl implements StatsReporter {
    @Override
    public void recordEvent(String event, String value) {
        KLog.i("DefaultStatisticsImpl", "onEvent(" + event + ", " + value + ")");
    }

    @Override
    public void onEvent(String event) {
        KLog.i("DefaultStatisticsImpl", "onEvent(" + event + ")");
    }
}
