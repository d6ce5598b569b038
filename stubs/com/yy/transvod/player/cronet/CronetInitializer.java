package com.yy.transvod.player.cronet;

import android.content.Context;

/** Stand-in for the transvod player SDK's Cronet network stack set-up (not to be had here). */
public final class CronetInitializer {
    private static Context sContext;

    private CronetInitializer() {
    }

    public static synchronized void initial(Context context) {
        if (sContext == null) {
            sContext = context.getApplicationContext();
        }
    }
}
