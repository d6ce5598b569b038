// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): the JS bridge that fires an event
// with its data into an ad's WebView.
package com.drarorex.expressad.atsignalcommon.windvane;

import android.webkit.WebView;

public final class WindVaneCaller {
    private static final WindVaneCaller INSTANCE = new WindVaneCaller();

    private WindVaneCaller() {
    }

    public static WindVaneCaller getInstance() {
        return INSTANCE;
    }

    public static void fireEvent(WebView webView, String event, String data) {
        String js = "javascript:window.dispatchEvent(new CustomEvent('" + event + "',{detail:'" + data + "'}));";
        webView.evaluateJavascript(js, null);
    }
}
