// Stand-in for the push SDK's in-process dispatcher (not served): a notification shown by the SDK
// itself (fake banner, lock screen) reaches the app's callback like a broadcast one.
package com.yy.pushsvc.bridge;

import android.content.Context;

import com.yy.pushsvc.model.NotificationDispatcher;

public class YYPushMsgDispacher {
    private static final YYPushMsgDispacher instance = new YYPushMsgDispacher();

    public static YYPushMsgDispacher getInstance() {
        return instance;
    }

    public void onNotificationArrived(long msgId, long pushId, byte[] payload, String channelType, Context context, int type) {
        NotificationDispatcher.sendBroadcast(context, "NotificationArrived", channelType, msgId, new String(payload), pushId, type);
    }
}
