// Stand-in for the push SDK's fake-notification settings (not served).
package com.yy.pushsvc;

public class FakeNotificationConfig {
    private long showTime = 5000;

    /** How long the in-app banner stays, in ms. */
    public long getShowTime() {
        return showTime;
    }
}
