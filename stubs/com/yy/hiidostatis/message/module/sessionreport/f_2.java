package com.yy.hiidostatis.message.module.sessionreport;

import app.message.SessionReport;
import app.message.StatsApi;
import app.provider.StatsConfig;

/**
 * Stand-in for the statistics SDK's session report under its shipped (hidden) name.
 */
public class f_2 implements SessionReport {
    final StatsConfig config;
    final StatsApi api;

    public f_2(StatsConfig config, StatsApi api) {
        this.config = config;
        this.api = api;
    }
}
