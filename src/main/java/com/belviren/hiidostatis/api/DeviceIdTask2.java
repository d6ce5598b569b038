/*
 * Looks up the device id for the context on whichever thread runs the task and passes the result
 * to the callback; when no callback is set, the id is fetched and then dropped.
 */
package com.belviren.hiidostatis.api;

import android.content.Context;

import com.belviren.hiidostatis.inner.util.hdid.DeviceIdUtil;

class DeviceIdTask2 implements Runnable {
    public Context context;
    public WellatoSDK.DeviceIdCallback callback;

    @Override
    public void run() {
        final String deviceId = DeviceIdUtil.getDeviceId(context);
        if (callback != null) {
            callback.onDeviceId(deviceId);
        }
    }
}
