// Stand-in for the push SDK's token callback (not served).
package com.yy.pushsvc.bridge;

public interface IYYPushTokenCallback {
    void onSuccess(String token);

    void onFailed(int errorCode);
}
