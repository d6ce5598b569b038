/*
 * Runnable that fetches the device id for the given context and passes it to the callback, so the
 * callback runs on whatever thread runs this task.
 */
package com.belviren.hiidostatis.api;

import android.content.Context;

import com.belviren.hiidostatis.inner.util.hdid.DeviceIdUtil;

class DeviceIdTask implements Runnable {
    public Context context;
    public WellatoSDK.DeviceIdCallback callback;

    @Override
    public void run() {
        String id = DeviceIdUtil.fetchHdid(context);
        callback.onDeviceId(id);
    }

}
