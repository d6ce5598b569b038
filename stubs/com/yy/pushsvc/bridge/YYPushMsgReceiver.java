// Stand-in for the push SDK's message receiver (not served): takes the broadcasts that
// NotificationDispatcher sends and hands them to the app's callback given to BasePush.init.
package com.yy.pushsvc.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yy.pushsvc.BasePush;

import java.util.Map;

import push.api.PushEventListener;

public class YYPushMsgReceiver extends BroadcastReceiver {
    @Override
    @SuppressWarnings("unchecked")
    public void onReceive(Context context, Intent intent) {
        PushEventListener callback = BasePush.getInstance().getCallback();
        if (callback == null) {
            return;
        }
        String channel = intent.getStringExtra("ChannelType");
        long msgId = intent.getLongExtra("MsgID", 0);
        String broadcastType = intent.getStringExtra("PushBroadcastType");
        if (broadcastType != null) {
            byte[] payload = intent.getByteArrayExtra("NotificationPayload");
            int type = intent.getIntExtra("YY_EFOX_TYPE", 0);
            if ("NotificationArrived".equals(broadcastType)) {
                callback.onNotificationArrived(msgId, payload, channel, context, type);
            } else {
                callback.onNotificationClicked(msgId, payload, channel, context, type);
            }
            return;
        }
        Map<String, String> msgData = (Map<String, String>) intent.getSerializableExtra("MsgData");
        callback.onPushMessageReceived(msgId, intent.getByteArrayExtra("payload"), channel, context, msgData);
    }
}
