/*
 * Computes the device id with HdidUtil.getHdid on the running thread and passes it to `callback`;
 * with a null callback the id is discarded.
 */
package com.yy.hiidostatis.api;

import android.content.Context;

import com.yy.hiidostatis.inner.util.hdid.HdidUtil;

class DeviceIdTask implements Runnable {
    public WellatoCore.DeviceIdCallback callback;
    public Context context;

    @Override
    public void run() {
        String token = HdidUtil.getHdid(context);
        if (callback != null) {
            callback.onResult(token);
        }
    }

}
