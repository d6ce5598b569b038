// Stand-in for the push SDK's fake-notification manager (not served): holds its settings.
package com.yy.pushsvc;

public class FackManager {
    private static final FackManager instance = new FackManager();
    private final FakeNotificationConfig config = new FakeNotificationConfig();

    public static FackManager getInstance() {
        return instance;
    }

    public FakeNotificationConfig getFackConfig() {
        return config;
    }
}
