// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): the page events of an ad's
// WebView, each doing nothing unless overridden.
package com.drarorex.expressad.atsignalcommon.base;

import android.webkit.WebView;

public class BaseWebViewListener {
    public void onPageFinished(WebView view, String url) {
    }
}
