// Stand-in for the ad SDK: its entry point (init, settings, the GDPR consent dialog). No network is
// contacted; requests are filled by the placeholder network (see TYPlaceholder).
package com.drarorex.core.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import com.drarorex.core.common.thread.ThreadManager;

public final class TYSDK {
    private static final String TAG = "TYSDK";
    private static Context context;
    private static boolean networkLogDebug;
    private static String channel;
    private static String subChannel;

    private TYSDK() {
    }

    public static void init(Context ctx, String id, String key) {
        context = ctx.getApplicationContext();
        ThreadManager.getInstance().setContext(context);
        Log.i(TAG, "init appId=" + id + " channel=" + channel + "/" + subChannel);
    }


    public static void setNetworkLogDebug(boolean debug) {
        networkLogDebug = debug;
    }

    public static void integrationChecking(Context ctx) {
        if (networkLogDebug) {
            Log.i(TAG, "integration check: placeholder network only");
        }
    }

    public static void setChannel(String value) {
        channel = value;
    }

    public static void setSubChannel(String value) {
        subChannel = value;
    }

    /** Asks for consent; whichever way the dialog closes, the listener hears of it. */
    public static void showGDPRConsentDialog(Activity activity, TYGDPRConsentDismissListener listener) {
        final int[] type = {TYGDPRConsentDismissListener.ConsentDismissInfo.TYPE_DISAGREE};
        new AlertDialog.Builder(activity)
                .setTitle("Personalised ads")
                .setMessage("Allow ads personalised with data about your use of this app?")
                .setPositiveButton("Agree", (d, w) -> type[0] = TYGDPRConsentDismissListener.ConsentDismissInfo.TYPE_AGREE)
                .setNegativeButton("Disagree", null)
                .setOnDismissListener(d -> {
                    if (listener != null) {
                        listener.onDismiss(new TYGDPRConsentDismissListener.ConsentDismissInfo(type[0],
                                type[0] == TYGDPRConsentDismissListener.ConsentDismissInfo.TYPE_AGREE ? "agree" : "disagree"));
                    }
                })
                .show();
    }
}
