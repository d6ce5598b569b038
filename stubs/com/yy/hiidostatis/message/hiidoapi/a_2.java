package com.yy.hiidostatis.message.hiidoapi;

import app.message.Monitor;
import app.message.StatsApi;
import app.provider.StatsConfig;

/**
 * Stand-in for the statistics SDK's reporting API under its shipped (hidden) name, for one
 * configuration.
 */
public class a_2 implements StatsApi {
    final StatsConfig config;
    final Monitor monitor;

    public a_2(StatsConfig config, Monitor monitor) {
        this.config = config;
        this.monitor = monitor;
    }
}
