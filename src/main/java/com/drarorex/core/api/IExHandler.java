/*
 * Declares the hooks an extension handler gives the core: a geolocation prompt answer, app boot
 * and foreground notices, device identifiers, fields written into request JSON, offer click and
 * confirm-dialog handling, and data-fetch status checks and cleanup. The fill methods return
 * nothing and write into a JSONObject the caller owns, so their results reach the caller only
 * through that object.
 */
package com.drarorex.core.api;

import android.content.Context;
import android.webkit.GeolocationPermissions;

import com.drarorex.core.common.entity.AdConfig;
import com.drarorex.core.common.entity.DataInfo;
import com.drarorex.core.common.callback.DataConfirmCallback;
import com.drarorex.core.common.callback.OfferClickCallback;
import com.drarorex.core.request.RequestParams;

import org.json.JSONObject;

public interface IExHandler {
    /**
     * Receives a WebView geolocation prompt for an origin, together with the callback that grants
     * or denies it.
     */
    public boolean onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback);

    public IExHandlerBaseAd getBaseAdHandler();

    public void onApplicationBoot();

    public void onAppForegroundStatusChanged(boolean isForeground);

    public String getUniqueId(Context context);

    public String getAid(Context context);

    public boolean checkDebuggerDevice(Context context, String s);

    public void resetSSID();

    public void fillRequestData(JSONObject jsonObject, RequestParams requestParams);

    public void fillRequestData(JSONObject jsonObject, RequestParams requestParams, int i);

    public void fillRequestDeviceData(JSONObject jsonObject, int i);

    public void fillTestDeviceData(JSONObject jsonObject, RequestParams requestParams);

    public void initDeviceInfo(Context context);

    public void handleOfferClick(Context context, AdConfig config, DataInfo dataInfo, String str, String str2, Runnable runnable, OfferClickCallback offerClickCallback);

    public void openDataConfirmDialog(Context context, DataInfo dataInfo, AdConfig config, DataConfirmCallback confirmCallback);

    public String fillCDataParam(String str);

    public void fillDataFetchStatus(Context context, DataInfo dataInfo, AdConfig config);

    public int checkDataFetchType(DataInfo dataInfo, AdConfig config);

    public void cleanExpiredInfo();

    /**
     * Returns a TYEventInterface built from the adapter, the ad and the caller's own event
     * interface.
     */
    public TYEventInterface createDataFetchListener(final TYBaseAdAdapter adapter, final BaseAd baseAd, final TYEventInterface eventInterface);

}
