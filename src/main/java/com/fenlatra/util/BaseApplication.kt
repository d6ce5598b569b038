/*
 * Base Application that tracks activity and process state for the app. onCreate publishes INSTANCE
 * and registers activity lifecycle callbacks, which keep a list of created activities and a count
 * of started ones. It also observes the process lifecycle to keep the foreground flag that
 * getAppIsBackGround reads. initProcessImportance is separate, and the app must call it to set the
 * launch flag; until then, or if it fails, getAppIsForeGroundLaunch returns false.
 */
package com.fenlatra.util

import android.app.Activity
import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Process
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.dralavo.commonutil.system.RuntimeContext

/**
 * Application 基类
 */
@Suppress("MemberVisibilityCanBePrivate")
open class BaseApplication : Application() {

    companion object {

        /**
         * Assigned in onCreate; reading it earlier throws because the property is lateinit.
         */
        lateinit var INSTANCE: Application
    }
    private var curActivityCount = 0 // 处于Started或Resume
    /**
     * Holds each activity from onActivityCreated until onActivityDestroyed, in creation order.
     */
    val activities: ArrayList<Activity> = ArrayList()
    private var onForeground: Boolean = false

    /**
     * 前台启动还是后台启动
     */
    private var isForegroundLaunch: Boolean = false

    fun registerLifecycleCallbacks(application: Application) {
        val activityLifecycleCallbacks = object : ActivityLifecycleCallbacks {
            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                activities.add(activity)
            }

            override fun onActivityStarted(activity: Activity) {
                // Paired with onActivityStopped, for example: A started gives 1, B started gives
                // 2, A stopped gives 1.
                curActivityCount++
            }

            override fun onActivityResumed(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityStopped(activity: Activity) {
                curActivityCount--
            }

            override fun onActivityDestroyed(activity: Activity) {
                activities.remove(activity)
            }
        }
        application.registerActivityLifecycleCallbacks(
            activityLifecycleCallbacks
        )
    }

    override fun attachBaseContext(base: Context?) {
        // This runs before onCreate, so RuntimeContext is set up before INSTANCE is assigned or
        // any callback is registered.
        super.attachBaseContext(base)
        // 初始化RuntimeContext的运行环境context
        RuntimeContext.init(this)
    }

    fun registerForegroundObserver() {
        ProcessLifecycleOwner.get()
            .lifecycle
            .addObserver(object : LifecycleObserver {

                // ProcessLifecycleOwner sends ON_START when the first activity starts and ON_STOP
                // after the last one stops, which gives one flag for the whole process.
                @OnLifecycleEvent(Lifecycle.Event.ON_START)
                fun onForeground() {
                    this@BaseApplication.onForeground = true
                }

                @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
                fun onBackground() {
                    this@BaseApplication.onForeground = false
                }
            })
    }

    /**
     * APP是否在后台
     */
    fun getAppIsBackGround(): Boolean {
        // Also returns true before the first ON_START, since onForeground starts as false.
        return !this.onForeground
    }

    fun getAppIsForeGroundLaunch(): Boolean {
        return this.isForegroundLaunch
    }

    // 判断当前应用如何启动
    fun initProcessImportance(context: Context) {
        try {
            val activityManager = context.getSystemService(ACTIVITY_SERVICE)
            val activityManagerCls = if (activityManager is ActivityManager) {
                activityManager
            } else {
                null
            }
            val info = activityManagerCls?.runningAppProcesses
                ?.firstOrNull { it.pid == Process.myPid() }
            val importance = info?.importance
            // 当前进程 importance 为前台(100)或可见(200)时视为前台启动
            isForegroundLaunch = (importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND || importance == RunningAppProcessInfo.IMPORTANCE_VISIBLE)
            Log.i("BaseApplication", "isForegroundLaunch = $isForegroundLaunch")
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    override fun onCreate() {
        super.onCreate()
        INSTANCE = applicationContext as Application
        registerLifecycleCallbacks(this)
        registerForegroundObserver()
    }
}
