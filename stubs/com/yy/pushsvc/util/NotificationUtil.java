// Stand-in for the push SDK's notification helper (not served).
package com.yy.pushsvc.util;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

public class NotificationUtil {
    /** Whether the user lets this app post notifications. */
    public static boolean isPermission(Context context) {
        return context != null && NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
