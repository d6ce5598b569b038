package com.fenlatra.util.wellato;

import android.content.Context;

import com.yy.hiidostatis.api.WellatoSDK;

/**
 * The device id of the statistics SDK.
 */
public final class WellatoUtil {
    private WellatoUtil() {
    }

    public static String getWellatoId(Context context) {
        return WellatoSDK.getInstance().getHdid(context);
    }
}
