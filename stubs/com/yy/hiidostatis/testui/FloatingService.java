package com.yy.hiidostatis.testui;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the statistics SDK's floating debug window: once debugging is on, a small label
 * "Wellato debug" is laid over the first activity shown.
 */
public enum FloatingService {
    INSTANCT;

    private volatile boolean debug;
    private volatile boolean init;

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isInit() {
        return init;
    }

    public void showFloatingWindow(Activity activity) {
        TextView label = new TextView(activity);
        label.setText("Wellato debug");
        label.setTextColor(Color.WHITE);
        label.setBackgroundColor(0xCC1565C0);
        label.setPadding(16, 8, 16, 8);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(label, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        init = true;
    }
}
