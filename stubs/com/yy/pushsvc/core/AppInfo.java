// Stand-in for the push SDK's app info holder (not served).
package com.yy.pushsvc.core;

import android.content.Context;

public class AppInfo {
    public static final String WELLATO_APP_KEY = "pushsdk";

    private static final AppInfo instance = new AppInfo();

    private String dnsName;

    public static AppInfo instance() {
        return instance;
    }

    public static String getYYPushVersion() {
        return "1.0.0";
    }

    public void setDNSName(Context context, String dnsName) {
        this.dnsName = dnsName;
    }

    public String getDNSName() {
        return dnsName;
    }

    /** The account-sync keep-alive is off: no sync adapter is declared for it. */
    public boolean getIsNeedAccountSync() {
        return false;
    }

    public OptionConfig getOptConfig() {
        return OptionConfig.instance();
    }
}
