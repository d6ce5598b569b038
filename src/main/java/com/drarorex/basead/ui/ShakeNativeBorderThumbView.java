/*
 * Shows a shake-prompt thumb view that responds to device shakes only while it is on screen. It
 * adds a ShakeManager target whenever it becomes visible or gains window focus, and removes it
 * when hidden or unfocused. The target gives ShakeManager this view's distance from the screen
 * center and the listener for sensor events. Each event must pass a visibility check before it
 * reaches the handler chosen in setOnShakeListener, and that handler's trigger calls the caller's
 * ShakeListener.
 */
package com.drarorex.basead.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.hardware.SensorEvent;
import android.os.Build;
import android.view.View;

import androidx.annotation.NonNull;

import com.drarorex.basead.handler.ATShackSensorListener;
import com.drarorex.basead.handler.DuplicateShakeSensorChangeHandler;
import com.drarorex.basead.handler.IShackSensorChangeHandler;
import com.drarorex.basead.handler.ShakeSensorSetting;
import com.drarorex.basead.handler.SimpleShakeSensorChangeHandler;
import com.drarorex.basead.ui.shake.ShakeManager;
import com.drarorex.core.common.entity.AdSetting;
import com.drarorex.core.common.util.ResourceUtils;
import com.drarorex.core.common.util.view.ViewVisibilityUtils;

public class ShakeNativeBorderThumbView extends ShakeBorderThumbView {
    private final String logTag = ShakeNativeBorderThumbView.class.getSimpleName();
    
    /**
     * Chosen and configured by setOnShakeListener; while it is still null, onShake returns false
     * for every event.
     */
    public IShackSensorChangeHandler sensorChangeHandler;
    
    /**
     * One checker instance is reused for the visibility test on every sensor event.
     */
    private ViewVisibilityUtils.VisibleAreaChecker shakeChecker = new ViewVisibilityUtils.VisibleAreaChecker();
    
    /**
     * Handed to ShakeManager through centerDistanceProvider; it returns the handler's result, or
     * false when the view is detached, fails the check, or has no handler yet.
     */
    public ShakeEventListener sensorListener = new ShakeEventListener() {
        @Override
        public final boolean onShake(SensorEvent sensorEvent) {
            // A detached view has nothing to be measured against, and the cast below needs a
            // parent.
            if (getParent() == null) {
                return false;
            }

            // Sensor data is only handled while the view passes the visibility check inside its parent
            if (shakeChecker.isViewVisible((View)getParent(), ShakeNativeBorderThumbView.this, 100, 0)) {
                // Read once into a local so the null check and the call use the same handler even
                // if setOnShakeListener replaces it meanwhile.
                IShackSensorChangeHandler sensorChangeHandler2 = sensorChangeHandler;
                if (sensorChangeHandler2 != null) {
                    return sensorChangeHandler2.handleSensorData(sensorEvent);
                }
            }
            return false;
        }
    };
    
    /**
     * The same instance is passed to both addShakeTarget and removeShakeTarget, so
     * unregisterSensor removes exactly what registerSensor added.
     */
    public ShakeManager.ShakeTarget centerDistanceProvider = new ShakeManager.ShakeTarget() {
        // Distance between the center of this view and the center of the screen
        @Override
        public final int getCenterDistance() {
            int[] location = new int[2];
            getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];
            int width = x + (getWidth() / 2);
            int height = y + (getHeight() / 2);
            int screenWidth = ShakeManager.getInstance().getScreenWidth();
            int screenHeight = ShakeManager.getInstance().getScreenHeight();
            int screenCenterX = screenWidth / 2;
            int screenCenterY = screenHeight / 2;
            // Example: a 200x100 view at (100, 200) has its center at (200, 250); on a 1080x1920
            // screen the center is (540, 960), giving sqrt(340² + 710²) ≈ 787.2, truncated to 787.
            return (int)Math.sqrt(Math.pow((double)(width - screenCenterX), 2.0d) + Math.pow((double)(height - screenCenterY), 2.0d));
        }

        @Override
        public final ShakeEventListener getShakeEventListener() {
            return sensorListener;
        }
    };
    
    public interface ShakeEventListener {
        boolean onShake(SensorEvent sensorEvent);
    }

    @Override
    public final void unregisterSensor() {
        ShakeManager.getInstance().removeShakeTarget(this.centerDistanceProvider);
    }
    
    /**
     * Adds 10dp horizontal and 6dp vertical padding behind a filled background with 20dp rounded
     * corners.
     */
    public void changeBackground() {
        int paddingLeft = ResourceUtils.dip2px(getContext(), 10.0f);
        int paddingRight = ResourceUtils.dip2px(getContext(), 10.0f);
        int paddingVertical = ResourceUtils.dip2px(getContext(), 6.0f);
        setPadding(paddingLeft, paddingVertical, paddingRight, paddingVertical);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(-1728053248);
        gradientDrawable.setCornerRadius((float) ResourceUtils.dip2px(getContext(), 20.0f));
        int sdkVersion = Build.VERSION.SDK_INT;
        // setBackground exists only from API 16, so older versions fall back to
        // setBackgroundDrawable.
        if (sdkVersion >= 16) {
            setBackground(gradientDrawable);
        } else {
            setBackgroundDrawable(gradientDrawable);
        }
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        // The framework calls onVisibilityAggregated only from API 24, so the sensor follows it
        // there and onVisibilityChanged covers older versions.
        if (Build.VERSION.SDK_INT >= 24) {
            if (isVisible) {
                registerSensor();
            } else {
                unregisterSensor();
            }
        }
    }

    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (Build.VERSION.SDK_INT < 24) {
            // 0 is View.VISIBLE; any other visibility unregisters the target.
            if (visibility == 0) {
                registerSensor();
            } else {
                unregisterSensor();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Losing window focus also stops shake handling, even while the view is still visible.
        if (hasWindowFocus) {
            registerSensor();
        } else {
            unregisterSensor();
        }
    }

    @Override
    public void setOnShakeListener(BaseShakeView.ShakeListener listener, AdSetting adSetting) {
        ShakeSensorSetting shakeSensorSetting = new ShakeSensorSetting(adSetting);
        // The duplicate handler needs shake way 1 and at least one strength entry; any other
        // setting, including a null or empty list, falls back to the simple handler.
        if (shakeSensorSetting.getShakeWay() == 1 && shakeSensorSetting.getShakeStrengthList() != null && shakeSensorSetting.getShakeStrengthList().size() > 0) {
            this.sensorChangeHandler = new DuplicateShakeSensorChangeHandler();
        } else {
            this.sensorChangeHandler = new SimpleShakeSensorChangeHandler();
        }
        shakeSensorSetting.toString();
        this.sensorChangeHandler.getClass();
        // The handler is given its own ShakeSensorSetting built from the same adSetting.
        this.sensorChangeHandler.initSetting(new ShakeSensorSetting(adSetting));
        this.sensorChangeHandler.setListener(new ATShackSensorListener() {
            @Override
            public final boolean onShakeTrigger() {
                String tag = ShakeNativeBorderThumbView.this.logTag;
                BaseShakeView.ShakeListener currentListener = listener;
                // With no listener supplied, every trigger reports false.
                if (currentListener != null) {
                    return currentListener.onShake();
                }
                return false;
            }
        });
        // Also kept in the inherited shakeListener field once the handler has been wired.
        this.shakeListener = listener;
    }

    @Override
    public final void registerSensor() {
        // Runs on every visible or focus-gained event, always passing the same provider instance.
        ShakeManager.getInstance().addShakeTarget(this.centerDistanceProvider);
    }
    
    public ShakeNativeBorderThumbView(Context context) {
        super(context);
    }
}
