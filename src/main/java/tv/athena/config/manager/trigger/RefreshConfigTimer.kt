/*
 * Schedules a repeating alarm that broadcasts the refresh action to RefreshConfigReceiver. init
 * runs setup once, one second later, on a coroutine task. That setup sets the alarm and registers
 * for changes to refresh_interval_time, and each change reschedules the alarm with the new
 * interval. Each scheduling cancels the earlier pending intent first.
 */
package tv.athena.config.manager.trigger

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import tv.athena.config.manager.AppConfig
import tv.athena.config.manager.event.ConfigKeyChangedCallBack
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo
import tv.athena.util.TimeUtils
import tv.athena.util.taskexecutor.CoroutinesTask

class RefreshConfigTimer {

    /**
     * Makes repeat init calls no-ops.
     */
    private var mHadInit = false;
    private val JOB_ID_REFRESH_CONFIG = 11112222;


    @SuppressLint("CheckResult")
    private fun asyncInit() {
        CoroutinesTask {
            this.setRepeatingAlarm()
            this.registerConfigChangedEvent();
        }.runDelay(1000);
    }

    private fun registerConfigChangedEvent() {

        //注册更新定时器间隔的监听
        KLog.i("AppConfig", "register Key %s Changed Event! ", "refresh_interval_time")

        AppConfig.registerKeyChanged("refresh_interval_time", object : ConfigKeyChangedCallBack {
            override fun keyChanged(valuse: String) {

                KLog.i("AppConfig", "Key %s Changed! ", "refresh_interval_time")
                setRepeatingAlarm()

            }
        })
    }

    private fun setRefreshConfigAlarm(context: Context) {

        KLog.i("AppConfig", "set repeating refresh config Alarm  ")

        val intentReceive = Intent(RefreshConfigReceiver.ACTION_REFRESH_INTENT).setPackage(context.packageName)
        val pending = PendingIntent.getBroadcast(context, JOB_ID_REFRESH_CONFIG, intentReceive, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT);
        val amg: AlarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager;
        // The interval is read from config in seconds, with a default of six hours, and converted
        // to milliseconds: 21600 s becomes 21,600,000 ms.
        val intervalTime: Long =
            AppConfig.getLong("refresh_interval_time", TimeUtils.HOURS.toSeconds(6)) * 1000

        amg.cancel(pending);

        // With RTC, the first trigger is at the current time, and the alarm then repeats every
        // intervalTime.
        amg.setRepeating(
            AlarmManager.RTC,
            System.currentTimeMillis(),
            intervalTime,
            pending
        );
    }

    private fun setRepeatingAlarm() {

        val context = RuntimeInfo.sAppContext;

        // Without an app context, nothing is scheduled.
        if (null != context) {
            setRefreshConfigAlarm(context);
        }
    }

    fun init() {
        if (!mHadInit) {
            mHadInit = true
            asyncInit()
        }
    }
}
