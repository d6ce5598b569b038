package com.yy.hiidostatis.defs.controller;

import android.app.Activity;

public class ActivityCallbacks {
    public interface ActivityListener {
        void onActivityResumed(Activity activity);
        void onActivityPaused(Activity activity);
    }
}
