// Stand-in for the ad SDK's internal SimpleShakeSensorChangeHandler: one swing of the device past the
// setting's strength (acceleration beyond gravity, in m/s^2) is a shake.
package com.drarorex.basead.handler;

import android.hardware.SensorEvent;
import android.hardware.SensorManager;

public class SimpleShakeSensorChangeHandler implements IShackSensorChangeHandler {
    protected ShakeSensorSetting setting;
    protected ATShackSensorListener listener;
    private boolean swinging;

    @Override
    public void initSetting(ShakeSensorSetting setting) {
        this.setting = setting;
    }

    @Override
    public void setListener(ATShackSensorListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean handleSensorData(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        double strength = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
        // A swing is counted once, when the strength first rises past the threshold.
        boolean past = strength >= threshold();
        boolean shake = past && !swinging;
        swinging = past;
        return shake && onSwing();
    }

    protected int threshold() {
        return setting != null ? setting.getShakeStrength() : 0;
    }

    /** A swing past the threshold; returns whether it made a shake that the listener took. */
    protected boolean onSwing() {
        return listener != null && listener.onShakeTrigger();
    }
}
