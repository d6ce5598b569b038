package com.yy.pushsvc.template;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

/**
 * One node of a template view tree: remote views for a notification, or a normal view.
 */
public class ViewEntity {
    public RemoteViews mRemoteView;
    public View mView;
    public boolean isRemoteViews;

    public ViewEntity(RemoteViews remoteView, View view, boolean isRemoteViews) {
        this.mRemoteView = remoteView;
        this.mView = view;
        this.isRemoteViews = isRemoteViews;
    }

    /**
     * Adds the child into this node's container with the given id.
     */
    public void addView(int containerId, ViewEntity child) {
        if (isRemoteViews) {
            if (mRemoteView != null && child.mRemoteView != null) {
                mRemoteView.addView(containerId, child.mRemoteView);
            }
        } else if (mView != null && child.mView != null) {
            View container = mView.getId() == containerId ? mView : mView.findViewById(containerId);
            if (container instanceof ViewGroup) {
                ((ViewGroup) container).addView(child.mView);
            }
        }
    }
}
