/*
 * Receives OPPO push SDK callbacks, where only onRegister changes state and the others just write
 * log lines. A successful registration is moved onto the push thread pool, which records the token
 * for device-info reporting, marks the OPPO token state as registered, dispatches the token
 * through TokenStore, and then notifies any app-level token callback. A failed registration is
 * also moved to the pool and records a failed state with the code and message.
 */
package com.yy.pushsvc.thirdparty;

import com.yy.pushsvc.bridge.YYPushCallBackManager;
import com.yy.pushsvc.core.executor.PushThreadPool;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.model.TokenRegisterState;
import com.yy.pushsvc.model.TokenStore;
import com.yy.pushsvc.register.RegisterOppo;
import com.yy.pushsvc.services.report.YYPushDeviceInfoHttp;

import callback.RegisterCallback;

public class PushOppoRegisterCallBack implements RegisterCallback {

    private static final String TAG = "PushOppoRegisterCallBac";

    @Override
    public void onGetPushStatus(int code, int status) {
        // Both code and status must be 0 for the normal-state line; any other pair is logged with
        // its values.
        if (code == 0 && status == 0) {
            PushLog.inst().log(TAG + "push \u72b6\u6001\u6b63\u5e38");
        } else {
            PushLog.inst().log(TAG + "push \u72b6\u6001\u5f02\u5e38: code=" + code + ", status=" + status);
        }
    }

    @Override
    public void onGetNotificationStatus(int code, int status) {
        if (code == 0 && status == 0) {
            PushLog.inst().log(TAG + "通知状态正常");
        } else {
            PushLog.inst().log(TAG + "通知状态异常: code=" + code + ", status=" + status);
        }
    }

    @Override
    public void onRegister(int code, final String redID) {
        // Code 0 means success; any other value takes the failure branch, where the second
        // argument is treated as a message, not an ID.
        if (code == 0) {
            PushThreadPool.getPool().execute(new Runnable() {
                @Override
                public void run() {
                    YYPushDeviceInfoHttp.getInstance().addToken("OPPO", redID);
                    // The callback receives the ID prefixed with the vendor, e.g. registerId "abc"
                    // is delivered as "oppo:abc".
                    final String s = "oppo:" + redID;
                    PushLog.inst().log(TAG + ".onRegister success, oppo registerId:" + redID);
                    TokenRegisterState.getInstance().addRegisterTokenState("OPPO", true, null, null);
                    // Dispatch uses the Context held by RegisterOppo, so that registrar needs a
                    // context set before this runs.
                    TokenStore.getInstance().dispatchToken(RegisterOppo.getInstance().getContext(), "OPPO", redID);

                    // The token callback is optional; when none is registered the token is still
                    // stored and dispatched.
                    if (YYPushCallBackManager.getInstance().getPushTokenCallBack() != null) {
                        YYPushCallBackManager.getInstance().getPushTokenCallBack().onSuccess(s);
                    }
                }
            });
        } else {
            PushThreadPool.getPool().execute(new Runnable() {
                @Override
                public void run() {
                    PushLog.inst().log(TAG + ".onRegister fail, oppo code:" + code + ", msg = " + redID);
                    // The failure code is stored as a string, e.g. 500 becomes "500", next to the
                    // message carried in redID.
                    TokenRegisterState.getInstance().addRegisterTokenState("OPPO", false,
                            String.valueOf(code), redID);
                }
            });
        }
    }

    @Override
    public void onUnRegister(int code) {
        if (code == 0) {
            PushLog.inst().log(TAG + "注销成功");
        } else {
            PushLog.inst().log(TAG + "注销失败，code = " + code);
        }
    }

    @Override
    public void onSetPushTime(int code, String msg) {
        PushLog.inst().log(TAG + "set push time, code=" + code + ", msg=" + msg);
    }

    @Override
    public void onError(int code, String msg) {
        PushLog.inst().log(TAG + "error code=" + code + ", msg=" + msg);
    }
}
