package com.yy.pushsvc.facknotification;

import java.io.Serializable;

/**
 * One push shown as the in-app banner.
 */
public class NotificationEntity implements Serializable {
    public String payload;
    public int pushModel;
    public String title;
    public String desc;
    public int notificationId;
    public long msgId;
    public String pushId;
    public String channelType;
}
