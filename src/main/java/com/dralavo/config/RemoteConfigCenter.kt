/*
 * Wraps Firebase Remote Config in a singleton. init throttles fetches using a persisted last-fetch
 * time, then fetches and activates. The getters read activated values as strings, integers or
 * Gson-parsed objects, and each one returns its default while the config instance is unset or the
 * value is empty. Per-key callbacks receive the current string value after a throttled init and
 * after every fetch completes, whether it succeeded or not. Getters return only defaults until
 * init has run.
 */
package com.dralavo.config

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import app.config.ConfigPrefs
import app.environment.AppEnvironment
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.Gson
import tv.athena.config.manager.event.ConfigKeyChangedCallBack as ConfigChangeCallback
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap
import tv.athena.klog.api.KLog

/**
 *
 *  Use Firebase Remote Config
 *
 *  1. Need Json format parser
 *  2. Your can Get String or Json Object Directly
 *  3. Get Boolean from String ("", "0", "1")
 *
 */

object RemoteConfigCenter {
    /**
     * Millisecond timestamp of the last fetch attempt; init raises it to the persisted value if
     * that value is later.
     */
    var  lastFetchTime: Long = 0L
    var  firebaseConfig : FirebaseRemoteConfig? = null
    val  mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Keyed by config key; notifyCallbacks passes each list the current value of its own key.
     */
    private var callbacks : MutableMap<String, MutableList<ConfigChangeCallback>> = ConcurrentHashMap<String, MutableList<ConfigChangeCallback>>()

    val gson = Gson()

    fun <T> getConfigObject(key: String, clazz: Class<T>) : T? {
        return getConfigObjectOrDefault(key, clazz, null)
    }

    /**
     * Returns defaultRet when the key's value is empty or missing, or when Gson cannot parse it
     * into clazz.
     */
    fun <T> getConfigObjectOrDefault(key: String, clazz: Class<T>, defaultRet : T?) : T? {
        val content = firebaseConfig?.getString(key)
        if (TextUtils.isEmpty(content)) {
            return defaultRet
        }

        val _ret: T?

        try {
            _ret = gson.fromJson(content!!, clazz)
        } catch (e: Exception) {
            KLog.e("RemoteConfigCenter", "Json Syntax Eception: $key", e)
            return defaultRet
        }

        return _ret
    }

    /**
     * Parses the string value as an integer: "1" gives true, "0" or "-3" give false, and an empty
     * or non-numeric value such as "true" throws and returns defRet.
     */
    fun getBoolean(key : String, defRet: Boolean) : Boolean{
        return try {
            Integer.valueOf(getString(key, "")) > 0
        } catch ( t: Throwable ) {
            defRet
        }
    }

    fun getString(key : String, defVal: String) : String {
        val content = firebaseConfig?.getString(key)
        if ( TextUtils.isEmpty(content) ){
            return defVal
        }
        return content!!
    }

    private fun notifyCallbacks() {
        // Each callback list is copied before iterating, so a callback can change its own list
        // without breaking the loop.
        callbacks.keys.forEach {
            callbacks[it]?.let { callbacks ->
                ArrayList(callbacks).forEach { callback ->
                    callback.keyChanged(getString(it, ""))
                }
            }
        }
    }

    fun init(initConfig: AppEnvironment) {
        val configPrefs = ConfigPrefs
        configPrefs.init(initConfig.getContext())

        this.firebaseConfig = FirebaseRemoteConfig.getInstance()
        this.lastFetchTime = Math.max(configPrefs.getLastFetchTime(), this.lastFetchTime)

        val now = System.currentTimeMillis()
        // An enabled environment uses the timeout as given; otherwise the timeout is raised to one
        // hour, so a 600000 ms timeout becomes 3600000 ms.
        val minRefreshTime: Long = if (initConfig.isEnabled()) initConfig.getTimeoutMillis()
        else {
            // 间隔时间最小为1小时
            if (initConfig.getTimeoutMillis() < 3600000) 3600000 else initConfig.getTimeoutMillis()
        }

        // Reuses the cached values only while the last fetch is recent and not in the future; if
        // the clock moved back so that now < lastFetchTime, a new fetch runs.
        if (now - this.lastFetchTime < minRefreshTime && now >= this.lastFetchTime) {
            KLog.i("RemoteConfigCenter", "时间间隔小，采用上次缓存")
            notifyCallbacks()
            return
        }

        try {
            if ( initConfig.isEnabled()){
                // 12 * 60 * 60 / 60 evaluates to a minimum fetch interval of 720 seconds.
                val configSettings = FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(12 * 60 * 60 / 60L).build()
                firebaseConfig?.setConfigSettingsAsync(configSettings)
            }
            // The time is saved before the fetch finishes, so a failed fetch still throttles the
            // next init.
            lastFetchTime = now
            configPrefs.setLastFetchTime(now)
            firebaseConfig?.fetchAndActivate()?.addOnCompleteListener(FetchCompleteListener)
        } catch (e: Exception) {
            KLog.i("RemoteConfigCenter", "initConfig error: $e")
        }
    }

    private object FetchCompleteListener :
        OnCompleteListener<Boolean> {
        /**
         * Notifies callbacks regardless of isSuccessful, so they see whatever values are active
         * after the attempt.
         */
        override fun onComplete(it: Task<Boolean>) {
            KLog.i("RemoteConfigCenter", "fetchAndActivate successful: ${it.isSuccessful}")
            RemoteConfigCenter.notifyCallbacks()
        }
    }
}
