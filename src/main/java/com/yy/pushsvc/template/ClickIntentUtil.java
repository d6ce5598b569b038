package com.yy.pushsvc.template;

import android.content.Context;
import android.content.Intent;

/**
 * The intent a tapped template opens: the app's launcher, carrying the push payload and the
 * tapped view's link, for the app to route (PushService.parseYYPushNotification).
 */
public class ClickIntentUtil {
    public static Intent getLuluboxIntent(Context context, String payload, String link, String pushId,
                                          int notificationId, long msgId, String channelType) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            intent = new Intent().setPackage(context.getPackageName());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("payload", payload);
        intent.putExtra("yypushskiplink", link);
        intent.putExtra("pushId", pushId);
        intent.putExtra("notificationId", notificationId);
        intent.putExtra("msgId", msgId);
        intent.putExtra("channelType", channelType);
        return intent;
    }
}
