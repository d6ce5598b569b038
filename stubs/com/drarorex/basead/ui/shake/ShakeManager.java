// Stand-in for the ad SDK's internal ShakeManager: listens to the accelerometer while shake ads are on screen
// and hands each reading to the one nearest the screen's center.
package com.drarorex.basead.ui.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.drarorex.basead.ui.ShakeNativeBorderThumbView;
import com.drarorex.core.common.thread.ThreadManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ShakeManager implements SensorEventListener {
    private static final ShakeManager INSTANCE = new ShakeManager();
    private final List<ShakeTarget> targets = new CopyOnWriteArrayList<>();

    public interface ShakeTarget {
        int getCenterDistance();

        ShakeNativeBorderThumbView.ShakeEventListener getShakeEventListener();
    }

    public static ShakeManager getInstance() {
        return INSTANCE;
    }

    private static Context context() {
        return ThreadManager.getInstance().getContext();
    }

    public int getScreenWidth() {
        Context context = context();
        return context == null ? 0 : context.getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        Context context = context();
        return context == null ? 0 : context.getResources().getDisplayMetrics().heightPixels;
    }

    public synchronized void addShakeTarget(ShakeTarget target) {
        if (targets.contains(target)) {
            return;
        }
        targets.add(target);
        SensorManager sensorManager = sensorManager();
        if (targets.size() == 1 && sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor != null) {
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
            }
        }
    }

    public synchronized void removeShakeTarget(ShakeTarget target) {
        if (targets.remove(target) && targets.isEmpty()) {
            SensorManager sensorManager = sensorManager();
            if (sensorManager != null) {
                sensorManager.unregisterListener(this);
            }
        }
    }

    private static SensorManager sensorManager() {
        Context context = context();
        return context == null ? null : (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        ShakeTarget nearest = null;
        int nearestDistance = Integer.MAX_VALUE;
        for (ShakeTarget target : targets) {
            int distance = target.getCenterDistance();
            if (distance < nearestDistance) {
                nearest = target;
                nearestDistance = distance;
            }
        }
        if (nearest != null) {
            nearest.getShakeEventListener().onShake(event);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
