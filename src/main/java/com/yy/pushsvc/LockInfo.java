package com.yy.pushsvc;

import java.io.Serializable;

/**
 * One push shown on the lock-screen pager.
 */
public class LockInfo implements Serializable {
    public long msgId;
    public long pushId;
    public String payload;
    public String channelType;
}
