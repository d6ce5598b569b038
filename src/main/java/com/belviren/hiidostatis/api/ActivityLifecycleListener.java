/*
 * Feeds Android activity lifecycle events into a PageTracker. When an activity starts, its class
 * name is counted on the background executor. The launching intent's data URI is passed to the
 * tracker's launch handling, and URIs with a matching debug scheme also turn on debugging and open
 * the deep-link handler. When an activity stops and the counter reports that the last one has
 * stopped, an initialized tracker ends its session and tells its reporter that the app went to the
 * background.
 */
package com.belviren.hiidostatis.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.belviren.hiidostatis.defs.controller.DeepLinkHandler;
import com.belviren.hiidostatis.inner.util.TaskExecutor;
import com.belviren.hiidostatis.inner.util.log.Logger;
import com.belviren.hiidostatis.testui.FloatingService;

class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
    /**
     * Every callback passes this tracker to PageTracker's static accessors, including from inside
     * executor tasks, so it has to be assigned before events arrive.
     */
    public PageTracker core;

    public ActivityLifecycleListener() {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(final Activity activity) {
        // Reading the name here means the queued task captures only the string and not the
        // Activity.
        final String activityName = activity.getClass().getName();
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                PageTracker.activityCounterOf(core).onStarted(activityName);
            }
        });

        if (activity.getIntent() != null) {
            // Each step sits in its own try block, so a failure in launch-URI handling does not
            // skip the debug-scheme check below, and no Throwable escapes the lifecycle callback.
            try {
                Uri uri = activity.getIntent().getData();

                PageTracker.handleLaunchUri(core, uri);


            } catch (Throwable e) {
                Logger.error(this, e.getMessage());
            }

            try {
                Uri uri = activity.getIntent().getData();

                if (uri != null) {
                    // getScheme can return null for a URI without a scheme, and the resulting
                    // exception lands in the catch below. Lowercasing makes the prefix match
                    // case-insensitive.
                    String schem = uri.getScheme().toLowerCase();
                    if (schem.startsWith("hiidodct.")) {

                        WellatoSDK.debugEnabled = true;   //强制开始调试

                        DeepLinkHandler.handle(uri.toString(), activity);
                        Toast.makeText(activity.getApplicationContext(), "可以测试了", Toast.LENGTH_LONG).show();

                    }

                }

            } catch (Throwable e) {
                Logger.error(this, e.getMessage());
            }

        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The floating window is shown only while debugging is on and the service is not yet
        // initialized, so later resumes do not open it again.
        if (FloatingService.INSTANCT.isDebug() && !FloatingService.INSTANCT.isInit()) {
            FloatingService.INSTANCT.showFloatingWindow(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(final Activity activity) {
        final String activityName = activity.getClass().getName();
        // The Application context is preferred, and the activity itself is the fallback when
        // getApplication returns null.
        final Context context = (activity.getApplication() == null ? activity : activity.getApplication());
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // the last started activity has stopped
                if (PageTracker.activityCounterOf(core).onStopped(activityName)) {
                    // A session is ended only on a tracker that is initialized, and the background
                    // notice is sent only if a reporter exists.
                    if (PageTracker.isInitialized(core)) {
                        PageTracker.sessionControllerOf(core).endSession();
                        if (PageTracker.reporterOf(core) != null) {
                            PageTracker.reporterOf(core).onAppBackground(context);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) { }

    @Override
    public void onActivityDestroyed(Activity activity) { }
}
