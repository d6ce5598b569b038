// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): the WebView that shows an ad's
// page. It notes the last touch, hands page events to its listener, and hands the page's mraid://
// calls (made by MraidScriptProvider's script) on to the bridge object set on it.
package com.drarorex.expressad.atsignalcommon.windvane;

import android.content.Context;
import android.net.Uri;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drarorex.expressad.atsignalcommon.base.BaseWebViewListener;
import com.drarorex.expressad.atsignalcommon.mraid.IMraidJSBridge;

public class WindVaneWebView extends WebView {
    public long lastTouchTime;
    private BaseWebViewListener listener;
    private Object object;

    public WindVaneWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith("mraid://")) {
                    return false;
                }
                if (object instanceof IMraidJSBridge) {
                    callBridge((IMraidJSBridge) object, Uri.parse(url));
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (listener != null) {
                    listener.onPageFinished(view, url);
                }
            }
        });
    }

    private static void callBridge(IMraidJSBridge bridge, Uri call) {
        boolean customClose = "true".equals(call.getQueryParameter("useCustomClose"));
        switch (String.valueOf(call.getHost())) {
            case "expand":
                bridge.expand(call.getQueryParameter("url"), customClose);
                break;
            case "open":
                bridge.open(call.getQueryParameter("url"));
                break;
            case "close":
                bridge.close();
                break;
            case "unload":
                bridge.unload();
                break;
            case "useCustomClose":
                bridge.useCustomClose(customClose);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        lastTouchTime = System.currentTimeMillis();
        return super.onTouchEvent(event);
    }

    public void setWebViewListener(BaseWebViewListener listener) {
        this.listener = listener;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void release() {
        listener = null;
        object = null;
        destroy();
    }
}
