/*
 * Broadcast receiver that turns each connectivity broadcast into a numeric network code and pushes
 * it into a WebView as an "onNetstatChanged" event through WindVaneCaller. The code is 9 for Wi-Fi
 * and the NetworkTools mapping of the telephony network type for other active networks. It is 0
 * when the connectivity service, the allowNetworkState setting, the active network or the
 * telephony manager is missing.
 */
package com.drarorex.expressad.advanced.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.webkit.WebView;

import com.drarorex.expressad.atsignalcommon.windvane.WindVaneCaller;
import com.drarorex.expressad.foundation.common.CommonConst;
import com.drarorex.expressad.foundation.tools.NetworkTools;

import org.json.JSONObject;

public class NetworkStateReceiver extends BroadcastReceiver {
    private static final String TAG = NetworkStateReceiver.class.getSimpleName();
    private WebView webView;
    private int networkType;


    public NetworkStateReceiver(WebView webView) {
        this.webView = webView;
    }

    /**
     * Broadcasts still arrive after this, but nothing is sent, because notifyNetstat skips a null
     * view.
     */
    public final void clearWebView() {
        webView = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm;
        NetworkInfo info;
        try {
            cm = (ConnectivityManager) (context.getSystemService(Context.CONNECTIVITY_SERVICE));
            if (cm == null) {
                notifyNetstat(webView, 0);
                return;
            }
            // When CommonConst.allowNetworkState is false, the network is never queried and 0 is
            // reported.
            if (CommonConst.allowNetworkState) {
                info = cm.getActiveNetworkInfo();
                if (info == null) {
                    notifyNetstat(webView, 0);
                    return;
                }

                // A network that is still connecting or disconnecting produces no event at all.
                if ((info.getState() != NetworkInfo.State.CONNECTING) && (info.getState() != NetworkInfo.State.DISCONNECTING)) {
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        notifyNetstat(webView, 9);
                    } else {
                        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        if (tm == null) {
                            notifyNetstat(webView, 0);
                            return;
                        }
                        networkType = tm.getNetworkType();
                        networkType = NetworkTools.mapNetworkType(networkType);
                        notifyNetstat(webView, networkType);
                    }
                }
            } else {
                notifyNetstat(webView, 0);
                return;
            }

        } catch (Throwable t) {
            t.getMessage();
        }
    }

    /**
     * 通知netstat
     *
     * @param webView    网页视图
     * @param netstatInt netstat int
     */
    private static void notifyNetstat(WebView webView, int netstatInt) {
        if (webView != null) {
            JSONObject netstatJson;
            try {
                // The payload is JSON such as {"netstat":9} for Wi-Fi, Base64-encoded without line
                // breaks before it is fired; any failure is swallowed.
                netstatJson = new JSONObject();
                netstatJson.put("netstat", netstatInt);
                WindVaneCaller.getInstance();
                WindVaneCaller.fireEvent(webView, "onNetstatChanged", Base64.encodeToString((netstatJson.toString()).getBytes(), Base64.NO_WRAP));
            } catch (Throwable t) {
                t.getMessage();
            }
        }
    }
}
