package com.yy.hiidostatis.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.yy.hiidostatis.defs.controller.ActivityCallbacks;
import com.yy.hiidostatis.defs.controller.PageStatistics;

import java.util.HashMap;
import java.util.Map;

import timing.ActivityTimer;

/**
 * Stand-in for the statistics SDK's visit and page tracking. start registers the SDK's
 * ActivityLifecycleListener (activity count, launch links, end of visit) and, for resumes and
 * pauses, its PageLifecycleListener on the Application. A visit starts with the first started
 * activity and ends when the last one stops: the pages seen are dispatched, then a "visit" report
 * with its length goes out.
 */
public class StatisSessionTracker {
    /**
     * Counts started activities by class name; onStop tells whether none is left.
     */
    public static class ActivityCounter {
        private final Map<String, Integer> started = new HashMap<>();
        private int total;
        long visitStart;

        public synchronized void onStart(String className) {
            if (total++ == 0) {
                visitStart = System.currentTimeMillis();
            }
            Integer count = started.get(className);
            started.put(className, count == null ? 1 : count + 1);
        }

        public synchronized boolean onStop(String className) {
            Integer count = started.get(className);
            if (count == null) {
                return false;
            }
            if (count == 1) {
                started.remove(className);
            } else {
                started.put(className, count - 1);
            }
            return --total == 0;
        }
    }

    public class SessionReporter {
        public void endSession() {
            DispatchTask dispatch = new DispatchTask();
            dispatch.core = StatisSessionTracker.this;
            dispatch.run();
            StatisContent content = new StatisContent("visit");
            content.putLong("stime", counter.visitStart);
            content.putLong("dur", System.currentTimeMillis() - counter.visitStart);
            core.reportStatisContent("visit", content, true, false, true);
        }
    }

    public interface StopListener {
        void onAppStop(Context context);
    }

    public class PageTracker {
        public void onScreenPause(String page, Object extra) {
            WellatoCore.getPageController(core).onPause(page, extra);
        }
    }

    private static StatisSessionTracker tracker;

    final WellatoCore core;
    private final ActivityCounter counter = new ActivityCounter();
    private final SessionReporter sessionReporter = new SessionReporter();
    private final PageTracker pageTracker = new PageTracker();
    private StopListener stopListener;

    StatisSessionTracker(WellatoCore core) {
        this.core = core;
    }

    static synchronized void start(WellatoCore core) {
        Context context = WellatoCore.getContext(core);
        if (tracker != null || !(context instanceof Application)) {
            return;
        }
        tracker = new StatisSessionTracker(core);
        ActivityLifecycleListener visits = new ActivityLifecycleListener();
        visits.core = tracker;
        final PageLifecycleListener pages = new PageLifecycleListener();
        pages.core = tracker;
        Application app = (Application) context;
        app.registerActivityLifecycleCallbacks(visits);
        app.registerActivityLifecycleCallbacks(new PageCallbacks(pages));
    }

    public ActivityTimer getActivityTimer() {
        return WellatoCore.getClock(core);
    }

    public static ActivityCounter getActivityCounter(StatisSessionTracker tracker) {
        return tracker.counter;
    }

    /**
     * An activity opened by a link reports the link.
     */
    public static void handleLaunchUri(StatisSessionTracker tracker, Uri uri) {
        if (uri == null) {
            return;
        }
        StatisContent content = new StatisContent("launch");
        content.putString("uri", uri.toString());
        tracker.core.reportStatisContent("launch", content, true, false, false);
    }

    public static boolean isInitialized(StatisSessionTracker tracker) {
        return WellatoCore.isInitialized(tracker.core);
    }

    public static SessionReporter getSessionReporter(StatisSessionTracker tracker) {
        return tracker.sessionReporter;
    }

    public static StopListener getStopListener(StatisSessionTracker tracker) {
        return tracker.stopListener;
    }

    /**
     * Sends the pages seen since the last dispatch.
     */
    public static void dispatch(StatisSessionTracker tracker) {
        WellatoCore.getPageController(tracker.core).flush(tracker.core);
    }

    public static void onScreenResume(StatisSessionTracker tracker, long time, String page) {
        ScreenResumeTask task = new ScreenResumeTask();
        task.core = tracker;
        task.page = page;
        WellatoCore.execute(task);
    }

    public static void onScreenPause(StatisSessionTracker tracker, String page, WellatoSDK.PageActionReportOption option) {
        ScreenPauseTask task = new ScreenPauseTask();
        task.tracker = tracker;
        task.pageNameUtf8 = page;
        WellatoCore.execute(task);
    }

    public static String getPageName(StatisSessionTracker tracker, Activity activity) {
        return activity.getClass().getName();
    }

    public static PageTracker getPageTracker(StatisSessionTracker tracker) {
        return tracker.pageTracker;
    }

    public static PageStatistics.PageController getPageController(StatisSessionTracker tracker) {
        return WellatoCore.getPageController(tracker.core);
    }

    public static ActivityTimer getClock(StatisSessionTracker tracker) {
        return WellatoCore.getClock(tracker.core);
    }

    public static Context getContext(StatisSessionTracker tracker) {
        return WellatoCore.getContext(tracker.core);
    }

    /**
     * Hands an activity's resume and pause to the SDK's page listener.
     */
    private static class PageCallbacks implements Application.ActivityLifecycleCallbacks {
        private final ActivityCallbacks.ActivityListener listener;

        PageCallbacks(ActivityCallbacks.ActivityListener listener) {
            this.listener = listener;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            listener.onActivityResumed(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            listener.onActivityPaused(activity);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
