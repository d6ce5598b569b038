// Stand-in for the ad SDK's internal ATShackSensorListener: told when the sensor data makes a shake.
package com.drarorex.basead.handler;

public interface ATShackSensorListener {
    boolean onShakeTrigger();
}
