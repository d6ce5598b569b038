package com.yy.pushsvc.model;

/**
 * The statistics type of each push channel, one bit each; -1 for a channel without statistics.
 */
public class PushChannelType {
    public static int toMask(String channelType) {
        if (channelType == null) {
            return -1;
        }
        switch (channelType) {
            case "Xiaomi":
                return 1;
            case "HUAWEI":
                return 2;
            case "Umeng":
                return 4;
            case "FCM":
                return 8;
            case "OPPO":
                return 16;
            case "vivo":
                return 32;
            default:
                return -1;
        }
    }
}
