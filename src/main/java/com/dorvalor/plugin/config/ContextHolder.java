package com.dorvalor.plugin.config;

import android.content.Context;

import com.dralavo.commonutil.system.RuntimeContext;

/**
 * The plug-in's access to the app context: the one the app keeps in RuntimeContext.
 */
public final class ContextHolder {
    private static final ContextHolder INSTANCE = new ContextHolder();

    public static ContextHolder getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return RuntimeContext.getContext();
    }
}
