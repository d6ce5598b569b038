// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): its player that shows the ad's
// landing page in a WebView in the video player's place. A link that is no web page goes to the click
// handler; a page's file chooser gets the picked files through onActivityResult.
package com.drarorex.basead.ui.animplayerview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drarorex.core.api.IOfferClickHandler;
import com.drarorex.core.common.entity.AdConfig;
import com.drarorex.core.common.entity.DataInfo;

import java.util.List;

public class WebLandpagePlayerView extends BaseAnimPlayerView {
    private static final int FILE_CHOOSER_REQUEST = 0x7701;
    private WebView webView;
    private DataInfo offer;
    private AdConfig config;
    private ValueCallback<Uri[]> fileCallback;

    public WebLandpagePlayerView(Context context) {
        super(context);
    }

    @Override
    public void init(DataInfo offer, AdConfig config, boolean mute, List<Bitmap> bitmaps) {
        super.init(offer, config, mute, bitmaps);
        this.offer = offer;
        this.config = config;
    }

    public boolean openInternalWebView(String url, final IOfferClickHandler offerClickHandler) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (webView == null) {
            webView = new WebView(getContext());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                    if (!(getContext() instanceof Activity)) {
                        return false;
                    }
                    fileCallback = callback;
                    ((Activity) getContext()).startActivityForResult(params.createIntent(), FILE_CHOOSER_REQUEST);
                    return true;
                }
            });
            addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String link = request.getUrl().toString();
                if (URLUtil.isNetworkUrl(link)) {
                    return false;
                }
                return offerClickHandler != null && offerClickHandler.startDataFetchApp(getContext(), offer, config, link);
            }
        });
        webView.loadUrl(url);
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILE_CHOOSER_REQUEST && fileCallback != null) {
            fileCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            fileCallback = null;
        }
    }
}
