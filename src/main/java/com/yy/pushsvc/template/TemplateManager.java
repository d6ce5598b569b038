package com.yy.pushsvc.template;

import android.content.Intent;

import com.yy.pushsvc.BasePush;
import com.yy.pushsvc.bridge.YYPushMsgReceiver;

import org.json.JSONObject;

/**
 * The template settings the app gave BasePush, and the click broadcast of a template shown in the
 * app (fake or lock-screen notification).
 */
public class TemplateManager {
    private static final TemplateManager instance = new TemplateManager();

    public static TemplateManager getInstance() {
        return instance;
    }

    public TemplateConfig getConfig() {
        TemplateConfig config = BasePush.getInstance().getTemplateConfig();
        return config != null ? config : new TemplateConfig();
    }

    /**
     * A "NotificationClicked" broadcast to the SDK's receiver, which hands it to the app.
     */
    public Intent getClassIntent(JSONObject payload, int notificationId, long msgId, String channelType) {
        long pushId = payload.optLong("pushid", payload.optLong("pushId"));
        Intent intent = new Intent(BasePush.getInstance().getContext(), YYPushMsgReceiver.class);
        intent.putExtra("PushBroadcastType", "NotificationClicked");
        intent.putExtra("NotificationPayload", payload.toString().getBytes());
        intent.putExtra("MsgID", msgId);
        intent.putExtra("PushID", pushId);
        intent.putExtra("ChannelType", channelType);
        intent.putExtra("msgId", msgId);
        intent.putExtra("pushId", String.valueOf(pushId));
        intent.putExtra("channelType", channelType);
        intent.putExtra("notificationId", notificationId);
        return intent;
    }
}
