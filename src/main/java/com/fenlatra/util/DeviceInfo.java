/*
 * Reports device, locale, region and app-version details, caching them in public static fields so
 * later calls skip preference, telephony or package-manager lookups. The country is taken from a
 * debug override, then a server-sent value kept in preferences, then the SIM, then the system
 * locale. Setters write both the field and its preference key, so values survive restarts and the
 * getters reload them lazily. Nothing is synchronized.
 */
package com.fenlatra.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dralavo.commonutil.system.RuntimeContext;
import com.dralavo.commonutil.util.PreferenceUtil;
import com.fenlatra.util.wellato.WellatoUtil;

import telephony.TelephonyUtil;
import tv.athena.util.VersionUtil;

import java.util.Locale;

/**
 * Util class for device info, e.g., device model, country, channel...
 */
public class DeviceInfo {

    /**
     * Cached result of getUserAgent. Null means it has not been built yet; an empty string records
     * a failed build, which is never retried.
     */
    public static String userAgent = null;
    public static String appVersionName;
    public static String debugCountry = "";
    public static String serverRegion = "";
    /**
     * sysCountry and sysLanguage start null and are filled together from one Locale by whichever
     * system getter runs first.
     */
    public static String sysCountry;
    public static String sysLanguage;
    public static String serverCountry = "";
    /**
     * -1 marks the version code as not loaded; getVersionCode only trusts values above zero.
     */
    public static int versionCode = -1;
    public static String versionCodeString;

    /**
     * Country code: the debug country if set, else the server's country, the SIM country,
     * and finally the system country.
     */
    public static String getCountry() {
        // getDebugCountry also loads the override from preferences into debugCountry, so returning
        // the field here gives the loaded value.
        if (!TextUtils.isEmpty(getDebugCountry())) {
            return debugCountry;
        }
        if (!TextUtils.isEmpty(serverCountry)) {
            return serverCountry;
        }
        // The stored value is returned upper-cased here, but the field keeps the stored case and
        // is returned unchanged on later calls.
        serverCountry = PreferenceUtil.getString("pre_key_server_country", "");
        if (!TextUtils.isEmpty(serverCountry)) {
            return serverCountry.toUpperCase();
        }
        // try to get country code from SIM card
        String sim_country_iso = TelephonyUtil.getSimCountryCode(RuntimeContext.getContext());
        if (!TextUtils.isEmpty(sim_country_iso)) {
            // For example, a SIM country "us" becomes "US". This value is not cached, so each call
            // without a debug or server value queries telephony again.
            return sim_country_iso.toUpperCase();
        }
        return getSysCountry();
    }

    public static String getDebugCountry() {
        if (!TextUtils.isEmpty(debugCountry)) {
            return debugCountry;
        } else {
            debugCountry = PreferenceUtil.getString("pre_key_debug_country", "");
            return debugCountry;
        }
    }

    /**
     * Wellato id, or an empty string when unavailable.
     **/
    public static String getWellatoId() {
        String wellatoId = WellatoUtil.getWellatoId(RuntimeContext.getContext());
        return wellatoId != null ? wellatoId : "";
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * 获取客户端当前语言信息
     *
     * @return 客户端当前语言信息
     */
    public static String getLanguage() {
        return getSysLanguage();
    }

    public static String getDeviceInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format(Locale.US, "%s&%s&%s&%d"
                , Build.MANUFACTURER
                , Build.BRAND
                , Build.MODEL
                , Build.VERSION.SDK_INT
        ));
        return sb.toString();
    }

    /**
     * 服务器下发的区域码
     */
    public static String getServerRegion() {
        if (!TextUtils.isEmpty(serverRegion)) {
            return serverRegion;
        }
        // The preference default is empty, so with nothing saved the cache stays empty and
        // preferences are read again on each call; getDebugCountry behaves the same.
        serverRegion = PreferenceUtil.getString("pre_key_server_region", "");
        return serverRegion;
    }

    /**
     * Get system country, which may be empty
     */
    public static String getSysCountry() {
        // A caught failure returns an empty string without setting the cache, so a later call
        // retries.
        if (sysCountry != null)
            return sysCountry;
        try {
            Locale locale;
            // Configuration.getLocales exists from API 24 on, and its first entry is the top
            // locale; older releases expose the single locale field.
            if (Build.VERSION.SDK_INT >= 24) {
                locale = RuntimeContext.getContext().getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = RuntimeContext.getContext().getResources().getConfiguration().locale;
            }
            sysCountry = locale.getCountry();
            sysLanguage = locale.getLanguage();
            Log.d("CommonUtils", "sSysCountry=" + sysCountry);
            return sysCountry;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 获取系统语言
     *
     * @return 系统语言, 为 "zh" 等
     */
    public static String getSysLanguage() {
        if (sysLanguage != null)
            return sysLanguage;
        try {
            Locale locale;
            if (Build.VERSION.SDK_INT >= 24) {
                locale = RuntimeContext.getContext().getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = RuntimeContext.getContext().getResources().getConfiguration().locale;
            }
            sysCountry = locale.getCountry();
            sysLanguage = locale.getLanguage();
            return sysLanguage;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * The version argument only matters on the first call; once userAgent is cached, later calls
     * return it whatever version is passed.
     */
    public static String getUserAgent(String version) {
        if (userAgent != null) {
            return userAgent;
        }
        try {
            Context ctx = RuntimeContext.getContext();
            PackageManager packageManager = ctx.getPackageManager();
            StringBuilder builder = new StringBuilder();
            appVersionName = getAppVersionName();
            versionCode = getVersionCode();
            // The result looks like version&appVersionName-versionCode&adr, e.g. "3&1.2.0-45&adr",
            // with &channel added when the UMENG_CHANNEL meta-data is non-empty.
            builder.append(version);
            builder.append("&");
            builder.append(appVersionName);
            builder.append('-');
            builder.append(versionCode);
            builder.append('&');
            builder.append("adr");
            // GET_META_DATA is needed for appInfo.metaData to be filled; without it metaData is
            // null and the channel is skipped.
            ApplicationInfo appInfo = packageManager.getApplicationInfo(RuntimeContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            if (metaData != null) {
                String channel = metaData.getString("UMENG_CHANNEL");
                if (!TextUtils.isEmpty(channel)) {
                    builder.append('&');
                    builder.append(channel);
                }
            }
            userAgent = builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            userAgent = "";
        }
        return userAgent;
    }

    /**
     * 获得当前版本号
     */
    public static int getVersionCode() {
        // A failed lookup stores 1, which passes this check, so that fallback is kept for the rest
        // of the process.
        if (versionCode > 0) {
            return versionCode;
        }
        try {
            PackageManager packageManager = RuntimeContext.getContext().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(RuntimeContext.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            versionCode = 1;
        }
        return versionCode;
    }

    public static String getVersionCodeString(){
        if (versionCodeString == null) {
            versionCodeString = String.valueOf(getVersionCode());
        }
        return versionCodeString;
    }

    /**
     * 获得当前版本名
     */
    public static String getAppVersionName() {
        if (appVersionName != null) {
            return appVersionName;
        }
        try {
            appVersionName = VersionUtil.getAppVersionName(RuntimeContext.getContext());
        } catch (Exception e) {
            e.printStackTrace();
            appVersionName = "";
        }
        // A name with any non-printable or non-ASCII character becomes "0.0.0"; an empty name from
        // a failed lookup passes unchanged.
        if (!isPrintableAscii(appVersionName)) {
            appVersionName = "0.0.0";
        }
        return appVersionName;
    }

    public static boolean isPrintableAscii(String s) {
        final int len = s.length();
        for (int i = 0; i < len; i++) {
            final char ch = s.charAt(i);
            // Accepts tab and characters 0x20 to 0x7E; for example "1.0" passes, while a name
            // containing 'é' (0xE9) fails.
            if (ch < 0x20 && ch != '\t' || ch >= 0x7F) {
                return false;
            }
        }
        return true;
    }

    public static void setDebugCountry(String mDebugCountry) {
        // Unlike the server setters, this accepts empty input; an empty value clears the override
        // and also stores empty in preferences.
        debugCountry = mDebugCountry;
        PreferenceUtil.putStringLegacy("pre_key_debug_country", mDebugCountry);
    }

    public static void setServerRegion(String region) {
        // Empty or null regions are ignored, so once a region is stored it cannot be cleared
        // through this setter.
        if (TextUtils.isEmpty(region)) {
            return;
        }
        serverRegion = region;
        PreferenceUtil.putStringLegacy("pre_key_server_region", region);
    }

    public static void setServerCountry(String country) {
        if (TextUtils.isEmpty(country)) {
            return;
        }
        serverCountry = country;
        PreferenceUtil.putStringLegacy("pre_key_server_country", country);
    }
}
