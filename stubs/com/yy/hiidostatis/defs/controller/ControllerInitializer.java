package com.yy.hiidostatis.defs.controller;

import android.content.Context;

import com.yy.hiidostatis.inner.util.PreferenceUtil;

/**
 * Stand-in for the statistics SDK's controller set-up: opens the SDK's preferences early.
 */
public class ControllerInitializer {
    public static void init(Context context) {
        PreferenceUtil.getInstance().prefs(context);
    }
}
