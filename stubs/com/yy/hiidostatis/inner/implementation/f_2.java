package com.yy.hiidostatis.inner.implementation;

import android.content.Context;

import app.message.Monitor;

/**
 * Stand-in for the statistics SDK's storage engine under its shipped (hidden) name, for one app
 * id.
 */
public class f_2 {
    final Context context;
    final String id;
    final Monitor monitor;

    public f_2(Context context, String id, Monitor monitor) {
        this.context = context;
        this.id = id;
        this.monitor = monitor;
    }
}
