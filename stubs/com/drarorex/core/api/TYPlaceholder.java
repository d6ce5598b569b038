// Stand-in for the ad SDK (com.drarorex = the mediation SDK's API under a renamed package): shared
// helpers of the stand-in. Every request is filled with a plain placeholder ad; callbacks are posted
// to the main looper, never run inside the call that asked for them.
package com.drarorex.core.api;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class TYPlaceholder {
    /** How long a placeholder video "plays" before it ends (reward granted, splash dismissed). */
    public static final long PLAY_MS = 3000;
    /** How long a native request takes to fill, as over a network: a view that asks and is then shown is on screen by then. */
    public static final long LOAD_MS = 100;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private TYPlaceholder() {
    }

    public static void post(Runnable r) {
        MAIN.post(r);
    }

    public static void postDelayed(Runnable r, long delayMs) {
        MAIN.postDelayed(r, delayMs);
    }

    /** The fill for a request, or null (no fill) when the placement id is empty. */
    public static TYAdInfo fill(String placementId) {
        return placementId == null || placementId.isEmpty() ? null : new TYAdInfo(placementId);
    }

    public static AdError noFill(String placementId) {
        return new AdError("4001", "No fill for placement '" + placementId + "'");
    }

    /** A plain labelled block standing for the ad's creative. */
    public static TextView creative(android.content.Context context, String text, int heightPx) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0x3A, 0x6E, 0xA5));
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx));
        return view;
    }

    /**
     * A full-screen placeholder over the activity: tapping the creative calls onClick, the "Close"
     * button removes the overlay and calls onClose.
     */
    public static FrameLayout showFullScreen(Activity activity, String label, Runnable onClick, Runnable onClose) {
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        final FrameLayout overlay = new FrameLayout(activity);
        TextView creative = creative(activity, label, ViewGroup.LayoutParams.MATCH_PARENT);
        creative.setOnClickListener(v -> onClick.run());
        overlay.addView(creative);
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(v -> {
            decor.removeView(overlay);
            onClose.run();
        });
        overlay.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        decor.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return overlay;
    }

    public static int dp(android.content.Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

}
