package com.yy.hiidostatis.message.monitor;

import app.message.Monitor;
import app.provider.StatsConfig;

/**
 * Stand-in for the statistics SDK's monitor under its shipped (hidden) name, for one
 * configuration.
 */
public class a_2 implements Monitor {
    final StatsConfig config;

    public a_2(StatsConfig config) {
        this.config = config;
    }
}
