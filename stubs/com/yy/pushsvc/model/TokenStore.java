// Stand-in for the push SDK's token store (not served).
package com.yy.pushsvc.model;

import com.yy.pushsvc.BasePush;

public class TokenStore {
    private static final TokenStore instance = new TokenStore();

    public static TokenStore getInstance() {
        return instance;
    }

    /** The bound uid, 0 when none is bound. */
    public long getBindAccount() {
        try {
            return Long.parseLong(BasePush.getInstance().getAccount());
        } catch (Exception e) {
            return 0;
        }
    }
}
