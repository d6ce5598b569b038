package com.yy.pushsvc.template;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Puts a loaded template image into its remote view, then tells the handler.
 */
public class NotificationTarget implements Target {
    private final ViewEntity viewEntity;
    private final int viewId;
    private final NotificationHandler handler;

    public NotificationTarget(Context context, ViewEntity viewEntity, int viewId, Notification notification, int notificationId,
                              int width, int height, int corner, String pushId, NotificationHandler handler) {
        this.viewEntity = viewEntity;
        this.viewId = viewId;
        this.handler = handler;
        handler.hold(this);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        viewEntity.mRemoteView.setImageViewBitmap(viewId, bitmap);
        handler.onTargetDone();
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        handler.onTargetDone();
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }
}
