// Stand-in for the push SDK's register manager (not served).
package com.yy.pushsvc.newregist;

import com.yy.pushsvc.BasePush;

public class RegisterManager {
    private static final RegisterManager instance = new RegisterManager();

    public static RegisterManager getInstance() {
        return instance;
    }

    public boolean isBizPlatformType() {
        return BasePush.getInstance().getRegistType() == RegisterType.BIZ_PLATFORM;
    }
}
