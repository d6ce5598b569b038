// Stand-in for the push SDK's vendor channel contract (not served).
package com.yy.pushsvc.register;

import android.content.Context;

public interface IRegister {
    void register(Context context);

    boolean isSupport(Context context);
}
