// Stand-in for the push SDK's OPPO channel (not served): the OPPO push SDK is not here, so
// registering only keeps the context its callback (PushOppoRegisterCallBack) uses.
package com.yy.pushsvc.register;

import android.content.Context;

import com.yy.pushsvc.util.RomUtils;

public class RegisterOppo implements IRegister {
    private static final RegisterOppo instance = new RegisterOppo();
    private Context context;

    public static RegisterOppo getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void register(Context ctx) {
        context = ctx.getApplicationContext();
    }

    @Override
    public boolean isSupport(Context ctx) {
        return RomUtils.isOppo();
    }
}
