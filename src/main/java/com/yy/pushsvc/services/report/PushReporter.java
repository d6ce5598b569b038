/*
 * Sends push-service analytics to the Wellato statistics SDK through one shared instance. init
 * stores the Context and builds the SDK client once, and reportEvent and the two
 * reportNotificationEventToWellato overloads then send records through that client. Every entry
 * point returns early when RegisterManager reports the biz platform type or when
 * setCloseWellato(true) has been called. Nothing is sent while statisAPI is still null, so calls
 * made before init are dropped, not queued.
 */
package com.yy.pushsvc.services.report;

import android.content.Context;
import android.os.Build;

import com.belviren.hiidostatis.api.WellatoSDK;
import com.yy.hiidostatis.api.StatisContent;
import com.belviren.hiidostatis.api.ReportConfig;
import com.belviren.hiidostatis.defs.AppListLogger;
import com.belviren.hiidostatis.defs.obj.Property;
import com.yy.pushsvc.core.AppInfo;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.model.TokenStore;
import com.yy.pushsvc.newregist.RegisterManager;
import com.yy.pushsvc.util.AppRuntimeUtil;
import com.yy.pushsvc.util.NetUtil;
import com.yy.pushsvc.util.PushSPHelper;
import com.yy.pushsvc.util.RomUtils;

public class PushReporter {
    private static final String TAG = "PushReporter";

    private static final PushReporter instance = new PushReporter();

    /**
     * Set from outside through setCloseWellato; when true, init, initWellatoSdk and every report
     * method return without doing anything.
     */
    private boolean closeWellato = false;
    private boolean isInit = false;
    private Context mContext;
    private static final int REPORT_SUCCESS = 0;
    private static final int REPORT_FAILED = 1;

    public static PushReporter getInstance() {
        return instance;
    }

    /**
     * SDK client built lazily in initWellatoSdk; it stays null until then, and each report method
     * checks it before use.
     */
    private AppListLogger statisAPI;

    private PushReporter() {

    }

    private void initWellatoSdk(Context context) {

        if (RegisterManager.getInstance().isBizPlatformType()) {
            return;
        }

        if (closeWellato) {
            return;
        }

        // The null check keeps the client from being built and initialised a second time if this
        // method is reached again.
        if (statisAPI == null) {
            PushLog.inst().log("PushReporter.initWellatoSdk, begin to initWellatoSdk.");

            ReportConfig config = new ReportConfig();
            config.setAppKey(AppInfo.WELLATO_APP_KEY);
            config.setChannel("");
            // The business app key from AppRuntimeUtil is an int and is passed as its decimal
            // string, e.g. 1234 becomes "1234".
            config.setBusinessAppKey(Integer.toString(AppRuntimeUtil.getAppKey(context)));
            config.setVersion(AppInfo.getYYPushVersion());
            statisAPI = WellatoSDK.getInstance().buildCommonParams();

            statisAPI.init(context, config);
            statisAPI.setReportDelay(0L);
        }
    }

    public synchronized void init(Context context) {
        if (isInit) {
            return;
        }

        if (RegisterManager.getInstance().isBizPlatformType()) {
            return;
        }

        if (closeWellato) {
            return;
        }

        // mContext must be stored here because reportEvent reads it for the config switch and for
        // the app, network and version fields.
        mContext = context;
        initWellatoSdk(context);
    }

    public void reportEvent(String event, String token) {
        try {
            if (RegisterManager.getInstance().isBizPlatformType()) {
                return;
            }

            if (closeWellato) {
                return;
            }

            // Reports go out only when the ext-report setting read through PushSPHelper is on for
            // this context.
            if (!PushSPHelper.getInstance().getConfPushExtReport(mContext)) {
                return;
            }

            if (statisAPI != null) {
                StatisContent statisContent = new StatisContent();
                statisContent.putString("event", event);
                statisContent.putInt("business_app", AppRuntimeUtil.getAppKey(mContext));
                statisContent.putString("business_appver", AppRuntimeUtil.getAppVersion(mContext));
                statisContent.putInt("net", NetUtil.getNetWorkType(mContext));
                statisContent.putString("rom", RomUtils.getRomInfo().display());
                // The token travels in the generic bak1 field, and the record is sent under the
                // "pushevent" name with both boolean flags true.
                statisContent.putString("bak1", token);
                statisAPI.reportStatisticContent("pushevent", statisContent, true, true);
            }
        } catch (Exception e) {
            PushLog.inst().log(TAG, "reportEvent exception:" + e);
        }
    }

    public synchronized void reportNotificationEventToWellato(String event) {
        // Fills in the device manufacturer from Build.MANUFACTURER and passes no Property.
        reportNotificationEventToWellato(event, android.os.Build.MANUFACTURER, null);
    }

    public void setCloseWellato(boolean closeWellato) {
        this.closeWellato = closeWellato;
    }

    public synchronized void reportNotificationEventToWellato(String event, String manufacturer, Property property) {
        if (RegisterManager.getInstance().isBizPlatformType()) {
            return;
        }

        if (closeWellato) {
            return;
        }

        if (statisAPI != null) {
            // The bound account is turned into text with String.valueOf, so a null account is sent
            // as "null".
            statisAPI.reportEvent(String.valueOf(TokenStore.getInstance().getBindAccount()), event, manufacturer, property);
        }
    }
}
