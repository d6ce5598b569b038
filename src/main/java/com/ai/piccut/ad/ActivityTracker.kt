/*
 * Keeps a list of the app's live activities so that open Google ad activities can be finished on
 * demand. register must run on the Application first; its callbacks then add each activity on
 * creation and remove it on destruction, and closeAdActivities scans that shared list.
 */
package com.ai.piccut.ad

import android.app.Activity
import android.app.Application
import android.os.Bundle

object ActivityTracker {
    private val activities = ArrayList<Activity>()

    fun register(application: Application) {
        application.registerActivityLifecycleCallbacks(ActivityTrackerCallbacks())
    }

    // Finishes any Google ad activities that are still open.
    fun closeAdActivities() {
        if (activities.isEmpty()) return
        activities.forEach {
            // The class name must match exactly, so subclasses are skipped, and activities already
            // destroyed but not yet removed are not finished again.
            if (it.javaClass.name == "com.google.android.gms.ads.AdActivity" && !it.isDestroyed) {
                it.finish()
            }
        }
    }

    class ActivityTrackerCallbacks : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
            activities.add(activity)
        }

        override fun onActivityDestroyed(activity: Activity) {
            activities.remove(activity)
        }

        override fun onActivityPaused(activity: Activity) {}

        override fun onActivityResumed(activity: Activity) {}

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        override fun onActivityStarted(activity: Activity) {}

        override fun onActivityStopped(activity: Activity) {}
    }
}
