// Stand-in for the Pangle SDK (not served here). It is never initialised, so it has no bidding
// token to give.
package com.bytedance.sdk.openadsdk.api.init;

public final class PAGSdk {
    private PAGSdk() {
    }

    public static String getBiddingToken() {
        return null;
    }
}
