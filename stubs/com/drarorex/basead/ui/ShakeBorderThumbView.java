// Stand-in for the ad SDK's internal ShakeBorderThumbView: a small shake hint (a shake icon) that tells its
// shake listener of a shake; the subclass decides when it listens to the sensor.
package com.drarorex.basead.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drarorex.core.common.entity.AdSetting;

public class ShakeBorderThumbView extends LinearLayout {
    protected BaseShakeView.ShakeListener shakeListener;

    public ShakeBorderThumbView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(context);
        icon.setImageResource(android.R.drawable.ic_menu_rotate);
        addView(icon);
    }

    public void registerSensor() {
    }

    public void unregisterSensor() {
    }

    public void setOnShakeListener(BaseShakeView.ShakeListener listener, AdSetting adSetting) {
        this.shakeListener = listener;
    }
}
