/*
 * Sets up push delivery for the host app through one shared manager that keeps a map of pluggable
 * channel registrars keyed by type name. init records the context, starts shared helpers and wraps
 * the caller's callbacks, then hands the rest to a pool task in asyncinitAllPush. That task
 * branches on the current process and then registers every supported channel, reports notification
 * permission, and starts offline-message fetching and network-change re-checks. On some vendor
 * devices it also adds keep-alive jobs and services, and it can add periodic account sync.
 * Channels must be added with addChannel before that background task iterates the map, or they
 * miss the first registration pass.
 */
package com.yy.pushsvc;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.belviren.hiidostatis.api.WellatoSDK;
import com.belviren.hiidostatis.defs.obj.Property;
import com.belviren.hiidostatis.inner.util.hdid.DeviceIdUtil;
import com.yy.pushsvc.adaptor.FixHandleManager;
import com.yy.pushsvc.apm.ApmReportTools;
import com.yy.pushsvc.bridge.IPushCallback;
import com.yy.pushsvc.bridge.IYYPushTokenCallback;
import com.yy.pushsvc.bridge.YYPushCallBackManager;
import com.yy.pushsvc.core.AppInfo;
import com.yy.pushsvc.core.R;
import com.yy.pushsvc.core.executor.PushThreadPool;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.manager.ReportTokenRequestManager;
import com.yy.pushsvc.manager.ThreadQueueManager;
import com.yy.pushsvc.model.TokenRegisterState;
import com.yy.pushsvc.model.TokenStore;
import com.yy.pushsvc.receiver.NetworkChangeReceiver;
import com.yy.pushsvc.receiver.ScreenChangeReceiver;
import com.yy.pushsvc.register.IRegister;
import com.yy.pushsvc.services.keeplive.ForegroundLiveService;
import com.yy.pushsvc.services.keeplive.KeepLiveJobService;
import com.yy.pushsvc.services.outline.FetchOutlineMsgLocalService;
import com.yy.pushsvc.services.report.PushReporter;
import com.yy.pushsvc.services.report.YYPushDeviceInfoHttp;
import com.yy.pushsvc.services.report.YYPushReportStatisticsHttp;
import com.yy.pushsvc.util.AppRuntimeUtil;
import com.yy.pushsvc.util.AppStateTracker;
import com.yy.pushsvc.util.NetUtil;
import com.yy.pushsvc.util.NotificationUtil;
import com.yy.pushsvc.util.PushSPHelper;
import com.yy.pushsvc.util.RomUtils;
import com.yy.pushsvc.util.StringUtil;
import com.yy.pushsvc.util.TimeUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

public class YYPushManager {
    /**
     * Channel registrars keyed by type name; registerChannel and checkChannel iterate it, and the
     * keys "Umeng", "yypush" and "JiGuang" get special treatment there.
     */
    public Map<String, IRegister> registers = new HashMap<String, IRegister>();
    /**
     * Periodic account-sync interval in seconds, passed straight to
     * ContentResolver.addPeriodicSync: 15 * 60 = 900 seconds, i.e. every 15 minutes.
     */
    public static int syncPeriod = 15 * 60;
    /**
     * Minute argument given to TimeUtil.calculateSchedulerDelay for every keep-alive job.
     */
    private static int schedulerMinute = 20;
    /**
     * Set by init whenever it receives a non-null context, and by intiContext only while still
     * null; stays null until one of them runs.
     */
    private Context context;
    /**
     * Static, so it guards the whole process: once set, later init calls return immediately.
     */
    private static volatile boolean mInit;

    public IAcquireAppState acquireAppState;
    private static final String TAG = "YYPushManager";

    /**
     * Runs all heavy setup on the shared pool so init returns quickly.
     */
    private void asyncinitAllPush(final Context context) {

        PushThreadPool.getPool().execute((new Runnable() {
            @Override
            public void run() {
                try {

                    PushLog.inst().log("YYPushManager- asyncinitAllPush:" + AppRuntimeUtil.getCurrentProcessName(context));
                    // The push-service process only registers the Umeng channel and stops.
                    // Processes that are neither push-service nor main do nothing at all.
                    if (AppRuntimeUtil.isPushserviceProcess(context)) {

                        PushLog.inst().log("YYPushManager- asyncinitAllPush is Pushservice process");
                        if (registers.get("Umeng") != null) {
                            registers.get("Umeng").register(context);
                        }
                        return;
                    } else if (AppRuntimeUtil.isMainProcess(context)) {
                        AppStateTracker.appStateTracker(context);
                        TokenStore.getInstance().init(context);
                        PushReporter.getInstance().init(context);
                        YYPushDeviceInfoHttp.getInstance().init();
                        reportPushInit();
                    } else {
                        return;
                    }

                } catch (Throwable e) {
                    PushLog.inst().log("YYPushManager- asyncinitAllPush init, erro=" + e);
                }

                registerChannel(context);
                reportNotificationPermission(context);

                setupFetchOutlineMsg(context);
                registerNetWorkChangeReceiver(context);
                setupForegroupService(context);

                // Account sync is opt-in through the app's configuration.
                if (AppInfo.instance().getIsNeedAccountSync()) {
                    startAccountSync(context);
                }
                // Statistics saved earlier but not yet sent are uploaded now; a null result means
                // there is nothing to send.
                JSONArray reportData = TokenStore.getInstance().getUnReportedStasticsFromDb(context);
                if (reportData != null) {
                    PushLog.inst().log("YYPushManager- asyncinitAllPush, doReportStatistics");
                    YYPushReportStatisticsHttp.getInstance().doReportStatisticsByHttp(context, reportData);
                } else {
                    PushLog.inst().log("YYPushManager- asyncinitAllPush, unDoReportStatistics");
                }
            }
        }));

    }

    /**
     * Calls register on each non-null registrar whose isSupport is true and collects their type
     * keys.
     */
    private void registerChannel(Context context) {
        try {
            Set<String> successSet = new HashSet<String>();
            Iterator<Map.Entry<String, IRegister>> it = registers.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, IRegister> entry = it.next();
                if (entry.getValue() != null && entry.getValue().isSupport(context)) {
                    successSet.add(entry.getKey());
                    entry.getValue().register(context);
                }
            }
            // "yypush" and "JiGuang" are still registered above but are left out of the set whose
            // token state is checked. Removing an absent key is harmless.
            successSet.remove("yypush");
            successSet.remove("JiGuang");
            TokenRegisterState.getInstance().doStateCheck(successSet);
        } catch (Throwable e) {
            PushLog.inst().log("YYPushManager- registerChannel: " + Log.getStackTraceString(e));
        }
    }

    /**
     * Registers the listener with the NetworkChangeReceiver singleton that init already set up;
     * each change event is handled on the pool, not on the caller's thread.
     */
    private void registerNetWorkChangeReceiver(final Context context) {
        PushLog.inst().log("YYPushManager - registerNetWorkChangeReceiver");
        try {
            NetworkChangeReceiver.getInstance().registerListener(new NetworkChangeReceiver.OnNetworkChangeListener() {
                @Override
                public void onNetworkChange() {
                    PushThreadPool.getPool().execute(() -> {
                        try {
                            boolean network = NetUtil.isNetworkAvailable(context);
                            PushLog.inst().log(TAG, "- onReceive: network isVaiable=" + network);

                            // Offline events are ignored; the re-check only runs when connectivity
                            // is available.
                            if (!network) {
                                return;
                            }
                            // Re-registers any supported channel that still has no stored token,
                            // then retries the pending device-info upload.
                            getInstance().checkChannel(context);
                            //网络连接通常时，再重发建一次
                            YYPushDeviceInfoHttp.getInstance().retryUpload();
                        } catch (Throwable e) {
                            PushLog.inst().log(TAG, "- onReceive, exception:" + Log.getStackTraceString(e));
                        }
                    });

                }
            });
        } catch (Throwable th) {
            PushLog.inst().log("YYPushManager- registerNetWorkChangeReceiver exception!" + Log.getStackTraceString(th));
        }

    }

    /**
     * 单例持有器
     */
    public static class Holder {
        /**
         * Created when Holder is first touched, so the JVM's class initialisation makes one
         * instance per process without explicit locking.
         */
        public static YYPushManager instance = new YYPushManager();

        private Holder() {}
    }

    /**
     * 获取单例引用
     *
     * @return YYPushManager
     */
    public static YYPushManager getInstance() {
        return YYPushManager.Holder.instance;
    }

    /**
     * Sends the current notification-permission flag twice, as a plain event and as a Wellato
     * event tagged with the device brand.
     */
    private void reportNotificationPermission(final Context context) {
        PushThreadPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean permission = NotificationUtil.isPermission(context);
                    PushReporter.getInstance().reportEvent("push_init_event", String.valueOf(permission));
                    Property property = new Property();
                    property.put("NotificationPermission", String.valueOf(permission));
                    PushReporter.getInstance().reportNotificationEventToWellato("NotificationPermission", Build.BRAND, property);
                } catch (Throwable th) {
                    Log.e(TAG, "reportPermission Throwable:" + Log.getStackTraceString(th));
                }
            }
        });
    }

    /**
     * Only called from the main-process branch of asyncinitAllPush.
     */
    private void reportPushInit() {
        Property property = new Property();
        property.put("registerPushSdkEventId", "registerPushSdkState");
        PushReporter.getInstance().reportNotificationEventToWellato("registerPushSdkEventId", Build.MANUFACTURER, property);
    }

    /**
     * The enable flag is reported in every case, but the local service only starts when the flag
     * is on and the API level is above 22 (Android 6.0 or later).
     */
    private void setupFetchOutlineMsg(final Context context) {
        try {
            int sdkVersion = android.os.Build.VERSION.SDK_INT;
            boolean isEnableOutline = AppInfo.instance().getOptConfig().optEnableOutline;
            PushLog.inst().log("YYPushManager- setupFetchOutlineMsg: isEnableOutline=" + isEnableOutline);
            Property property = new Property();
            property.put("FetchOutlineMsgEnable", String.valueOf(isEnableOutline));
            PushReporter.getInstance().reportNotificationEventToWellato("fetchOutlineMsgEnable", String.valueOf(AppRuntimeUtil.getAppKey(context)), property);

            if (isEnableOutline && sdkVersion > 22) {
                Intent i = new Intent(context, FetchOutlineMsgLocalService.class);
                context.startService(i);
            }
        } catch (Throwable th) {
            PushLog.inst().log("YYPushManager.asyncinitAllPush Exception:" + Log.getStackTraceString(th));

        }
    }

    /**
     * Keep-alive setup applies only when Build.MANUFACTURER equals "HUAWEI", "honor" or "Xiaomi",
     * ignoring case.
     */
    private void setupForegroupService(final Context context) {
        String manufacturer = Build.MANUFACTURER;

        boolean isCheck = false;
        if (manufacturer != null) {
            isCheck = manufacturer.equalsIgnoreCase("HUAWEI") || manufacturer.equalsIgnoreCase("honor") || manufacturer.equalsIgnoreCase("Xiaomi");
        }

        if (isCheck) {

            try {

                // JobScheduler work runs on API 23 and above; the foreground service below only
                // runs under API 24, so devices at API 23 get both.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ComponentName mServiceName = new ComponentName(context, KeepLiveJobService.class);
                    JobScheduler mJobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                    // Each of the four hour values gets its own job id from 0 to 3. HashSet
                    // iteration order is unspecified, so which id pairs with which hour is not
                    // fixed. Scheduling an id that already exists replaces that job, so repeated
                    // setup does not pile up jobs.
                    int jobIdInt = 0;
                    HashSet<Integer> hSet = new HashSet<Integer>() {{
                        add(10);
                        add(14);
                        add(18);
                        add(22);
                    }};

                    Iterator<Integer> iesetIt = hSet.iterator();

                    while (iesetIt.hasNext()) {
                        Integer e = iesetIt.next();
                        JobInfo.Builder builder = new JobInfo.Builder(jobIdInt, mServiceName);
                        jobIdInt++;
                        // The helper's result is treated as minutes: times 60 gives seconds, times
                        // 1000 gives milliseconds. For a result of 30, latency is 1800 s, the
                        // minimum is 1,800,000 ms and the deadline 150 s later is 1,950,000 ms.
                        long latency = TimeUtil.calculateSchedulerDelay(e, schedulerMinute) * 60L;
                        builder.setMinimumLatency(latency * 1000L);
                        builder.setOverrideDeadline((latency + 150L) * 1000L);
                        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                        builder.setRequiresDeviceIdle(false);
                        builder.setRequiresCharging(false);
                        if (mJobScheduler != null) {
                            mJobScheduler.schedule(builder.build());
                        }
                    }

                }
            } catch (Exception ex) {
                PushLog.inst().log("YYPushManager- setupForegroupService failed:" + ex);
            }


            try {

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    Intent i = new Intent(context, ForegroundLiveService.class);
                    context.startService(i);
                }

            } catch (Throwable throwable) {
                PushLog.inst().log("YYPushManager- setupForegroupService failed:" + throwable);
            }
        }
    }

    /**
     * Creates an account named after the app_name string, with type "<package>.sync.account.type"
     * and sync authority "<package>.account.provider". It then marks that account syncable, syncs
     * it automatically and syncs it every syncPeriod seconds.
     */
    private void startAccountSync(final Context context) {
        try {
            AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
            PushLog.inst().log("YYPushManager- startAccountSync: syncPeriod=" + syncPeriod);
            String accountName = context.getString(R.string.app_name);
            String packageName = context.getApplicationContext().getPackageName();
            // If the name or package is empty, nothing is added and no event is reported.
            if (!TextUtils.isEmpty(accountName) && !TextUtils.isEmpty(packageName)) {
                Account account = new Account(context.getString(R.string.app_name), packageName + ".sync.account.type");
                accountManager.addAccountExplicitly(account, null, null);

                ContentResolver.setIsSyncable(account, packageName + ".account.provider", 1);
                ContentResolver.setSyncAutomatically(account, packageName + ".account.provider", true);

                Bundle bundle = new Bundle();
                ContentResolver.addPeriodicSync(account, packageName + ".account.provider", bundle, syncPeriod);

                PushReporter.getInstance().reportNotificationEventToWellato("wellatoAddAccountEventId");
            }
        } catch (Throwable e) {
            // Any failure, including a missing account service, is logged and reported as a
            // failure event; success is reported only after all sync calls return.
            PushLog.inst().log("YYPushManager- startAccountSync: " + Log.getStackTraceString(e));
            PushReporter.getInstance().reportNotificationEventToWellato("wellatoAddAccountEventFail");
        }
    }

    /**
     * 增加一个新的push channel
     */
    public void addChannel(String type, IRegister register) {
        // Adding the same type again replaces the earlier registrar; a null registrar is stored
        // but skipped by both registration loops.
        registers.put(type, register);
    }

    /**
     * 网络恢复时，检查token
     */
    public void checkChannel(final Context context) {

        // Unlike registerChannel, this skips channels that already have a stored token, so it is
        // cheap to call on every network change.
        try {
            Iterator<Map.Entry<String, IRegister>> it = registers.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, IRegister> entry = it.next();
                if (entry.getValue() != null && entry.getValue().isSupport(context)) {
                    String tokenStr = TokenStore.getInstance().getTokenByType(entry.getKey());
                    if (TextUtils.isEmpty(tokenStr)) {
                        entry.getValue().register(context);
                    }
                }
            }
        } catch (Throwable e) {
            // The log label says registerChannel although this is checkChannel, which matters when
            // searching logs.
            PushLog.inst().log("YYPushManager- registerChannel: " + Log.getStackTraceString(e));
        }
    }

    /**
     * Returns null until init or intiContext has supplied a context.
     */
    public Context getContext() {
        return context;
    }

    public void init(Context context, final IYYPushTokenCallback tokenCallback, String xiaomiAppid, String xiaomiKey, final IPushCallback pushCallback) {

        // The check and the later assignment are separate steps, so this guard only covers calls
        // that come after mInit is set.
        if (mInit) {
            PushLog.inst().log("YYPush.init already mInit=" + mInit);
            return;
        }
        // A null argument keeps any context set earlier by intiContext; with neither, this.context
        // stays null for everything below.
        if (context != null) {
            this.context = context;
        }

        boolean isPermission = NotificationUtil.isPermission(this.context);
        // Permission is sent to APM as "1" or "0" with a zero first argument, before any other
        // setup.
        ApmReportTools.reportPermission(0L, isPermission ? "1" : "0");


        // Set before the background work starts, so an init call made while that work is running
        // also returns early.
        mInit = true;
        ReportTokenRequestManager.getInstance().init();
        ThreadQueueManager.getInstance().init();
        ScreenChangeReceiver.getInstance().init(this.context);
        NetworkChangeReceiver.getInstance().init(this.context);

        PushThreadPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                // Test-mode and extended-report flags are saved as 1 or 0 in push preferences for
                // later reads.
                final boolean optTestModel = AppInfo.instance().getOptConfig().optTestModle;
                final boolean optEnableExtReport = AppInfo.instance().getOptConfig().optEnableExtReport;

                PushSPHelper.getInstance().setConfPushExtReport(YYPushManager.this.context, optEnableExtReport ? 1 : 0);
                PushSPHelper.getInstance().setConfPushEnv(YYPushManager.this.context, optTestModel ? 1 : 0);
                AppRuntimeUtil.setXiaoInfo(xiaomiAppid, xiaomiKey);
                AppRuntimeUtil.getMetaDataParmas(YYPushManager.this.context);


                // The diagnostic summary and FixHandleManager.fixed run only in the main process.
                if (AppRuntimeUtil.isMainProcess(YYPushManager.this.context)) {
                    StringBuffer sb = new StringBuffer();
                    sb.append("\n").append("\n")
                            .append(">>>>>>>>>>>>>>>> YYPush.init <<<<<<<<<<<<<<<<<<<")
                            .append("\n").append("- testEVN: " + AppInfo.instance().getOptConfig().optTestModle)
                            .append("\n").append("- pushVer: 1.2.11-vfly")
                            .append("\n").append("- hdid: " + DeviceIdUtil.fetchHdid(YYPushManager.this.context))
                            .append("\n").append("- pushAppid: " + AppRuntimeUtil.getAppKey(YYPushManager.this.context))
                            .append("\n").append("- romInfo: " + RomUtils.getRomInfo())
                            .append("\n").append("- manufactor: " + Build.MANUFACTURER)
                            .append("\n").append("- efoxid: " + AppRuntimeUtil.getPushEfoxAppId(YYPushManager.this.context))
                            .append("\n").append("- customSet: " + AppInfo.instance().getOptConfig());

                    PushLog.inst().log("YYPushManager- InitPush BaseInfo: " + sb.toString());
                    FixHandleManager.getInstance(YYPushManager.this.context).fixed();

                }


            }
        });
        // Both callbacks are installed before asyncinitAllPush runs, so tokens from channel
        // registration reach them.
        YYPushCallBackManager.getInstance().setPushCallback(pushCallback);
        // The caller's callback is wrapped so that a non-empty token is set as the Wellato user id
        // before it is forwarded.
        YYPushCallBackManager.getInstance().setPushTokenCallBack(new IYYPushTokenCallback() {
            @Override
            public void onSuccess(String token) {
                try {
                    PushLog.inst().log("YYPushManager- IYYPushTokenCallback token:" + token);
                    Log.i(TAG, "- IYYPushTokenCallback token:" + token);
                    // A null or empty token is swallowed: the caller's onSuccess is never invoked
                    // for it.
                    if (!StringUtil.isNullOrEmpty(token)) {
                        WellatoSDK.getInstance().setUserId(token);

                        if (tokenCallback != null) {
                            tokenCallback.onSuccess(token);
                        }
                    }
                } catch (Throwable e) {
                    PushLog.inst().log("YYPushManager- IYYPushTokenCallback onSuccess: " + e);
                }
            }

            @Override
            public void onFailed(int errorCode) {
                PushLog.inst().log("YYPushManager- IYYPushTokenCallback onFailed: " + errorCode);
                if (tokenCallback != null) {
                    tokenCallback.onFailed(errorCode);
                }
            }
        });
        // Only exceptions from submitting the task land here; errors inside the background task
        // are handled there.
        try {
            asyncinitAllPush(this.context);
        } catch (Throwable e) {
            Log.e(TAG, "YYPush init:", e);
        }

    }

    /**
     * Only fills an empty context and never replaces one; init, by contrast, overwrites with any
     * non-null context.
     */
    public void intiContext(Context context) {
        if (context != null && this.context == null) {
            this.context = context;
        }
    }
}
