/*
 * Runnable that computes the device HDID with HdidUtil from the stored context, on whatever thread
 * runs it, and passes the value to callback.
 */
package com.yy.hiidostatis.api;

import android.content.Context;

import com.yy.hiidostatis.inner.util.hdid.HdidUtil;

class HdidFetchTask implements Runnable {
    public WellatoSDK.HdidCallback callback;
    public Context context;

    @Override
    public void run() {
        String hdid = HdidUtil.getHdid(context);
        callback.onHdidReady(hdid);
    }
}
