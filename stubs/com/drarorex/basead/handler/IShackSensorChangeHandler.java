// Stand-in for the ad SDK's internal IShackSensorChangeHandler: decides from accelerometer data when a shake happened.
package com.drarorex.basead.handler;

import android.hardware.SensorEvent;

public interface IShackSensorChangeHandler {
    /** Returns what the listener returned for a shake, false when the data makes none. */
    boolean handleSensorData(SensorEvent event);

    void initSetting(ShakeSensorSetting setting);

    void setListener(ATShackSensorListener listener);
}
