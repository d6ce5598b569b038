/*
 * Tracks activity lifecycle for the session tracker in `core`. Start and stop counting run on the
 * shared ThreadPool, keyed by activity class name. When the counter reports a stop on an
 * initialized tracker, the session ends and the stop listener is notified. On start, the launch
 * intent's data URI goes to the tracker, and a "hiidodct." scheme is handed to DebugController.
 * Resume shows the floating window while FloatingService is in debug mode and isInit is false.
 */
package com.yy.hiidostatis.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.yy.hiidostatis.defs.controller.DebugController;
import com.yy.hiidostatis.inner.util.ThreadPool;
import com.yy.hiidostatis.inner.util.log.StatisLog;
import com.yy.hiidostatis.testui.FloatingService;

class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

    /**
     * Public and set from outside; every callback reads it, including pool tasks, so it must be
     * set before the first callback.
     */
    public StatisSessionTracker core;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(final Activity activity) {
        // Only the name is captured, so the pool task does not carry the Activity.
        final String className = activity.getClass().getName();
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                StatisSessionTracker.getActivityCounter(core).onStart(className);
            }
        });

        // Two separate try blocks, so a failure in launch-URI handling still lets the debug-link
        // check run; errors are only logged.
        if (activity.getIntent() != null) {
            try {
                Uri uri = activity.getIntent().getData();
                StatisSessionTracker.handleLaunchUri(core, uri);
            } catch (Throwable e) {
                StatisLog.error(this, e.getMessage());
            }
            //处理以hiidodct.开头的调试拉起
            try {
                Uri uri = activity.getIntent().getData();
                // The scheme is lowercased, so "HiidoDct.app" also matches.
                if (uri != null && uri.getScheme().toLowerCase().startsWith("hiidodct.")) {
                    WellatoSDK.initialized = true;
                    DebugController.handleDebugLink(uri.toString(), activity);
                    Toast.makeText(activity.getApplicationContext(), "可以测试了", Toast.LENGTH_LONG).show();
                }
            } catch (Throwable e) {
                StatisLog.error(this, e.getMessage());
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        FloatingService service = FloatingService.INSTANCT;
        if (service.isDebug()&&!service.isInit()) {
            //调试的情况下显示
            service.showFloatingWindow(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Prefers the application context and falls back to the activity when getApplication is
        // null.
        final String className = activity.getClass().getName();
        Context context = activity;
        if (activity.getApplication() != null) {
            context = activity.getApplication();
        }
        final Context hostContext = context;
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Ends the session only when onStop returns true and the tracker is initialized;
                // isInitialized is not checked when onStop returns false.
                if (StatisSessionTracker.getActivityCounter(core).onStop(className) && StatisSessionTracker.isInitialized(core)) {
                    StatisSessionTracker.getSessionReporter(core).endSession();
                    if (StatisSessionTracker.getStopListener(core) != null) {
                        StatisSessionTracker.getStopListener(core).onAppStop(hostContext);
                    }
                }
            }
        });
    }


    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
