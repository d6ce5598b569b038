/*
 * Shows an MRAID ad's expanded state as a full-screen, titleless dialog that holds a
 * WindVaneWebView with a transparent close button in the top-end corner. The constructor reads the
 * page url and the custom-close flag from a Bundle, and onCreate builds the views and loads that
 * url. Each time the page finishes loading, the MRAID script is injected and the MRAID default
 * properties are pushed into the page. Calls from the page come back through jsBridge, which can
 * dismiss the dialog, show or hide the close button, or open a link. setCampaignList must be
 * called before the page calls open, because open reads the campaign list; dismissing tells the
 * listener the expand has ended and tears down the web view.
 */
package com.drarorex.expressad.advanced.js;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drarorex.core.common.thread.ThreadManager;
import com.drarorex.expressad.advanced.listener.ExpandDialogListener;
import com.drarorex.expressad.atsignalcommon.base.BaseWebViewListener;
import com.drarorex.expressad.atsignalcommon.mraid.CallMraidJS;
import com.drarorex.expressad.atsignalcommon.mraid.IMraidJSBridge;
import com.drarorex.expressad.atsignalcommon.windvane.WindVaneWebView;
import com.drarorex.expressad.foundation.entity.DurationFormatter;
import com.drarorex.expressad.foundation.tools.DeviceUtils;
import com.drarorex.expressad.safety.click.ClickGuard;
import com.drarorex.expressad.setting.script.MraidScriptProvider;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class NativeAdvancedExpandDialog extends android.app.Dialog {
    private final String TAG = "NativeAdvancedExpandDialog";
    /**
     * Created in initViews and set to null in the dismiss listener, so jsBridge.open checks it for
     * null before reading the last touch time.
     */
    private WindVaneWebView webView;
    private TextView closeButton;
    /**
     * Read from the Bundle key "url"; it stays null when the Bundle is null, and it is loaded as
     * given.
     */
    private String url;
    private boolean useCustomClose;
    private ExpandDialogListener listener;
    /**
     * open reads the size of this list and its first element, so it must be set through
     * setCampaignList before the page can open a link.
     */
    private List<DurationFormatter> campaigns;
    private String campaignId;
    private FrameLayout container;
    /**
     * Receives the MRAID calls made by the page; it is attached to the web view with setObject in
     * initViews.
     */
    private IMraidJSBridge jsBridge = new IMraidJSBridge() {
        // Does nothing: the dialog keeps its current content and size.
        public final void expand(String url, boolean useCusClose) {
        }

        public final void close() {
            NativeAdvancedExpandDialog.this.dismiss();
        }

        public final DurationFormatter getMraidCampaign() {
            return null;
        }

        public final void open(String url) {
            try {
                // The guard only runs when the last touch on the web view is older than
                // ClickGuard.touchInterval ms. For example, with an interval of 1000 and a last
                // touch 1500 ms ago, campaign 0 is checked, and if ClickGuard.shouldIntercept
                // returns true, open returns without starting an activity or telling the listener.
                if (NativeAdvancedExpandDialog.this.webView != null && System.currentTimeMillis() - NativeAdvancedExpandDialog.this.webView.lastTouchTime > ClickGuard.touchInterval) {
                    DurationFormatter campaign = (DurationFormatter) NativeAdvancedExpandDialog.this.campaigns.get(0);
                    NativeAdvancedExpandDialog.this.webView.getUrl();
                    int guardMode = ClickGuard.mode;
                    if (ClickGuard.shouldIntercept(campaign)) {
                        return;
                    }
                }
                // With more than one campaign, the dialog opens the link itself with ACTION_VIEW
                // and then clears url, so the listener is called with null. With exactly one
                // campaign, the listener gets the url unchanged.
                if (NativeAdvancedExpandDialog.this.campaigns.size() > 1) {
                    ThreadManager.getInstance().getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    url = null;
                }
                if (NativeAdvancedExpandDialog.this.listener != null) {
                    NativeAdvancedExpandDialog.this.listener.onOpenUrl(url);
                }
            } catch (Throwable th) {
            }
        }

        // MRAID unload is treated the same as close: it dismisses the dialog.
        public final void unload() {
            close();
        }

        public final void useCustomClose(boolean z) {
            try {
                // INVISIBLE keeps the button's space in the layout but stops it taking taps. If
                // called before initViews, the null button throws and the error is swallowed.
                NativeAdvancedExpandDialog.this.closeButton.setVisibility(z ? View.INVISIBLE : View.VISIBLE);
            } catch (Throwable th) {
            }
        }
    };

    /**
     * A null Bundle leaves url null and useCustomClose false, so the close button is shown.
     */
    public NativeAdvancedExpandDialog(Context context, Bundle adConfig, ExpandDialogListener listener) {
        super(context);
        if (adConfig != null) {
            this.url = adConfig.getString("url");
            this.useCustomClose = adConfig.getBoolean("shouldUseCustomClose");
        }
        this.listener = listener;
    }

    public void dismiss() {
        super.dismiss();
    }

    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to run before setContentView, which initViews calls.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The back key still dismisses the dialog, but taps outside the content do not.
        setCanceledOnTouchOutside(false);
        setCancelable(true);

        initViews();
    }

    /**
     * Builds the MRAID default state from the current orientation, the screen size, the maximum
     * size and the web view's window position. It fires position, screen size, max size and the
     * property change before the ready event, so the page is told it is ready only after those
     * values are set. Any exception, such as a missing map key, is swallowed and no event after it
     * is fired.
     */
    static void sendMraidDefaultsFor(NativeAdvancedExpandDialog expandDialog) {
        try {
            int orientation = ThreadManager.getInstance().getContext().getResources().getConfiguration().orientation;
            JSONObject orientationJson = new JSONObject();
            String orientationStr = "undefined";
            // For example, ORIENTATION_LANDSCAPE becomes "landscape"; any value other than
            // landscape or portrait stays "undefined".
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                orientationStr = "landscape";
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                orientationStr = "portrait";
            }
            orientationJson.put("orientation", orientationStr);
            // Always reported as locked, as the string "true" rather than a boolean.
            orientationJson.put("locked", "true");
            float sizeDpX = DeviceUtils.getScreenWidth(ThreadManager.getInstance().getContext());
            float sizeDpY = DeviceUtils.getScreenHeight(ThreadManager.getInstance().getContext());
            HashMap maxSizeMap = DeviceUtils.getMaxSize(ThreadManager.getInstance().getContext());
            // The map must hold Integer values under "width" and "height". Otherwise the cast or
            // unboxing throws, and the ready event is never sent.
            int maxScreenwidth = ((Integer) maxSizeMap.get("width")).intValue();
            int maxScreenHeight = ((Integer) maxSizeMap.get("height")).intValue();

            HashMap<String, Object> properties = new HashMap<>();
            properties.put("placementType", "inline");
            properties.put("state", "expanded");
            properties.put("viewable", "true");
            properties.put("currentAppOrientation", orientationJson);
            int[] location = new int[2];
            // Window coordinates of the web view's top-left corner. The same values are sent as
            // both the default and the current position.
            expandDialog.webView.getLocationInWindow(location);
            CallMraidJS mraidJs = CallMraidJS.getInstance();
            NativeAdvancedExpandDialog dialog = expandDialog;
            mraidJs.fireSetDefaultPosition(dialog.webView, location[0], location[1], dialog.webView.getWidth(), expandDialog.webView.getHeight());
            mraidJs = CallMraidJS.getInstance();
            WindVaneWebView windVaneWebView = expandDialog.webView;
            mraidJs.fireSetCurrentPosition(windVaneWebView, location[0], location[1], windVaneWebView.getWidth(), expandDialog.webView.getHeight());
            mraidJs = CallMraidJS.getInstance();
            windVaneWebView = expandDialog.webView;
            mraidJs.fireSetScreenSize(windVaneWebView, sizeDpX, sizeDpY);
            mraidJs = CallMraidJS.getInstance();
            windVaneWebView = expandDialog.webView;
            mraidJs.fireSetMaxSize(windVaneWebView, maxScreenwidth, maxScreenHeight);
            CallMraidJS.getInstance().fireChangeEventForPropertys(expandDialog.webView, properties);
            CallMraidJS.getInstance().fireReadyEvent(expandDialog.webView);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Sends the same sequence of MRAID events as sendMraidDefaultsFor, but to this dialog's own
     * web view.
     */
    private void sendMraidDefaults() {
        try {
            int currentOrientation = ThreadManager.getInstance().getContext().getResources().getConfiguration().orientation;
            JSONObject orientationJson = new JSONObject();
            String orientationStr = "undefined";
            if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                orientationStr = "landscape";
            } else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                orientationStr = "portrait";
            }
            orientationJson.put("orientation", orientationStr);
            orientationJson.put("locked", "true");

            float sizeDpX = DeviceUtils.getScreenWidth(ThreadManager.getInstance().getContext());
            float sizeDpY = DeviceUtils.getScreenHeight(ThreadManager.getInstance().getContext());

            HashMap maxSizeMap = DeviceUtils.getMaxSize(ThreadManager.getInstance().getContext());
            int maxScreenwidth = (Integer) maxSizeMap.get("width");
            int maxScreenHeight = (Integer) maxSizeMap.get("height");

            HashMap<String, Object> params = new HashMap<>();
            params.put("placementType", "inline");
            params.put("state", "expanded");
            params.put("viewable", "true");
            params.put("currentAppOrientation", orientationJson);

            int[] coords = new int[2];
            this.webView.getLocationInWindow(coords);
            CallMraidJS.getInstance().fireSetDefaultPosition(this.webView,
                    coords[0], coords[1],
                    this.webView.getWidth(), this.webView.getHeight());
            CallMraidJS.getInstance().fireSetCurrentPosition(this.webView,
                    coords[0], coords[1],
                    this.webView.getWidth(), this.webView.getHeight());
            CallMraidJS.getInstance().fireSetScreenSize(this.webView, sizeDpX, sizeDpY);
            CallMraidJS.getInstance().fireSetMaxSize(this.webView, maxScreenwidth, maxScreenHeight);
            CallMraidJS.getInstance().fireChangeEventForPropertys(this.webView, params);
            CallMraidJS.getInstance().fireReadyEvent(this.webView);
        } catch (Throwable ignored) {
        }
    }

    private void initViews() {
        this.container = new FrameLayout(this.getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        this.container.setLayoutParams(params);

        // The web view is built on the application context, while the container and the button use
        // the dialog's context.
        this.webView = new WindVaneWebView(this.getContext().getApplicationContext());
        FrameLayout.LayoutParams mWeParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        this.webView.setLayoutParams(mWeParams);
        this.container.addView(this.webView);

        this.closeButton = new TextView(this.getContext());
        this.closeButton.setBackgroundColor(Color.TRANSPARENT);
        // The 96 by 96 size and the 30 margins are raw pixels, not dp. With no text and a
        // transparent background, the button draws nothing, but it still takes taps while VISIBLE.
        FrameLayout.LayoutParams btParams = new FrameLayout.LayoutParams(96, 96);
        btParams.gravity = Gravity.TOP | Gravity.END;
        btParams.setMargins(30, 30, 30, 30);
        this.closeButton.setLayoutParams(btParams);
        // This is only the starting state; the page can change it later through
        // jsBridge.useCustomClose.
        this.closeButton.setVisibility(useCustomClose ? View.INVISIBLE : View.VISIBLE);
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        this.container.addView(this.closeButton);

        this.setContentView(this.container);

        // When there is a window, it is made borderless, transparent and full-size so the web view
        // covers the whole screen.
        if (this.getWindow() != null) {
            this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            this.getWindow().getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            this.getWindow().setAttributes(layoutParams);

            // From KITKAT on, IMMERSIVE_STICKY is added so the system bars hide again after the
            // user swipes them in. Older versions get the same flags without it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                this.getWindow().getDecorView().setSystemUiVisibility(
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                                View.SYSTEM_UI_FLAG_LOW_PROFILE
                                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY :
                                View.SYSTEM_UI_FLAG_LOW_PROFILE
                                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            }
        }

        this.webView.setWebViewListener(new BaseWebViewListener() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The script is sent as a javascript: URL body.
                String s = "javascript:" + MraidScriptProvider.getInstance().getScript();
                // API 19 and below use loadUrl; newer versions use evaluateJavascript, and its
                // result is ignored.
                if (Build.VERSION.SDK_INT <= 19) {
                    view.loadUrl(s);
                } else {
                    view.evaluateJavascript(s, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                        }
                    });
                }
                // This runs on every page finish, so a page that navigates again gets the defaults
                // again.
                NativeAdvancedExpandDialog.sendMraidDefaultsFor(NativeAdvancedExpandDialog.this);
            }
        });
        this.webView.setObject(this.jsBridge);

        this.webView.loadUrl(this.url);

        // On dismiss, the listener is told the expand has ended before teardown. The page is then
        // replaced with an empty document, the view is removed and released, and both references
        // are cleared.
        this.setOnDismissListener(new OnDismissListener() {
            public final void onDismiss(DialogInterface dialog) {
                if (NativeAdvancedExpandDialog.this.listener != null) {
                    NativeAdvancedExpandDialog.this.listener.onExpandChanged(false);
                }
                NativeAdvancedExpandDialog.this.webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                NativeAdvancedExpandDialog.this.container.removeView(NativeAdvancedExpandDialog.this.webView);
                NativeAdvancedExpandDialog.this.webView.release();
                NativeAdvancedExpandDialog.this.webView = null;
                NativeAdvancedExpandDialog.this.listener = null;
            }
        });
    }

    /**
     * The id is only stored here; the list is what open reads.
     */
    public void setCampaignList(String str, List<DurationFormatter> list) {
        this.campaignId = str;
        this.campaigns = list;
    }
}
