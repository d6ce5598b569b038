package com.yy.pushsvc.template;

import android.app.Notification;
import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Posts a template notification once each of its images has loaded or failed.
 */
public class NotificationHandler {
    private final Context context;
    private final int notifyId;
    private final Notification notification;
    private int pending;
    // Picasso keeps its targets weakly: they are held here until the notification is posted.
    private final List<Object> targets = new ArrayList<>();

    public NotificationHandler(Context context, int count, int notifyId, Notification notification) {
        this.context = context;
        this.pending = count;
        this.notifyId = notifyId;
        this.notification = notification;
    }

    public synchronized void hold(Object target) {
        targets.add(target);
    }

    public synchronized void onTargetDone() {
        pending--;
        if (pending == 0 && notification != null) {
            NotificationManagerCompat.from(context).notify(notifyId, notification);
            targets.clear();
        }
    }
}
