// Stand-in for the push SDK's callback holder (not served): keeps the app's callbacks.
package com.yy.pushsvc.bridge;

public class YYPushCallBackManager {
    private static final YYPushCallBackManager instance = new YYPushCallBackManager();

    private IPushCallback pushCallback;
    private IYYPushTokenCallback tokenCallback;
    private IPreMsgAdapter preMsgAdapter;

    public static YYPushCallBackManager getInstance() {
        return instance;
    }

    public void setPushCallback(IPushCallback callback) {
        pushCallback = callback;
    }

    public void setPushTokenCallBack(IYYPushTokenCallback callback) {
        tokenCallback = callback;
    }

    public IYYPushTokenCallback getPushTokenCallBack() {
        return tokenCallback;
    }

    public void setPreMsgAdapter(IPreMsgAdapter adapter) {
        preMsgAdapter = adapter;
    }

    public IPreMsgAdapter getPreMsgAdapter() {
        return preMsgAdapter;
    }
}
