package com.yy.hiidostatis.message.storage;

import android.content.Context;

import com.yy.hiidostatis.inner.implementation.f_2;

import app.message.Storage;

/**
 * Stand-in for the statistics SDK's storage under its shipped (hidden) name, on an engine.
 */
public class a_2 implements Storage {
    final Context context;
    final f_2 engine;

    public a_2(Context context, f_2 engine) {
        this.context = context;
        this.engine = engine;
    }
}
