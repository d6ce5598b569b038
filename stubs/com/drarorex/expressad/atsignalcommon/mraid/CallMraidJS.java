// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): pushes the MRAID state (sizes,
// positions, properties, ready) into an ad's page, to the mraid object of MraidScriptProvider's script.
package com.drarorex.expressad.atsignalcommon.mraid;

import android.webkit.WebView;

import java.util.Map;

import org.json.JSONObject;

public final class CallMraidJS {
    private static final CallMraidJS INSTANCE = new CallMraidJS();

    public static CallMraidJS getInstance() {
        return INSTANCE;
    }

    public void fireSetDefaultPosition(WebView webView, int x, int y, int width, int height) {
        set(webView, "defaultPosition", "{x:" + x + ",y:" + y + ",width:" + width + ",height:" + height + "}");
    }

    public void fireSetCurrentPosition(WebView webView, int x, int y, int width, int height) {
        set(webView, "currentPosition", "{x:" + x + ",y:" + y + ",width:" + width + ",height:" + height + "}");
    }

    public void fireSetScreenSize(WebView webView, float width, float height) {
        set(webView, "screenSize", "{width:" + width + ",height:" + height + "}");
    }

    public void fireSetMaxSize(WebView webView, int width, int height) {
        set(webView, "maxSize", "{width:" + width + ",height:" + height + "}");
    }

    public void fireChangeEventForPropertys(WebView webView, Map<String, Object> properties) {
        run(webView, "mraid.change(" + new JSONObject(properties) + ")");
    }

    public void fireReadyEvent(WebView webView) {
        run(webView, "mraid.ready()");
    }

    private static void set(WebView webView, String key, String value) {
        run(webView, "mraid.set('" + key + "'," + value + ")");
    }

    private static void run(WebView webView, String js) {
        webView.evaluateJavascript("window.mraid&&" + js, null);
    }
}
