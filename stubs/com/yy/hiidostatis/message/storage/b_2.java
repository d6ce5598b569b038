package com.yy.hiidostatis.message.storage;

import android.content.Context;

import com.yy.hiidostatis.inner.implementation.f_2;

import app.message.Monitor;
import app.message.PersistentStorage;
import app.provider.StatsConfig;

/**
 * Stand-in for the statistics SDK's persistent storage under its shipped (hidden) name.
 */
public class b_2 implements PersistentStorage {
    final Context context;
    final StatsConfig config;
    final f_2 engine;
    final Monitor monitor;

    public b_2(Context context, StatsConfig config, f_2 engine, Monitor monitor) {
        this.context = context;
        this.config = config;
        this.engine = engine;
        this.monitor = monitor;
    }
}
