// Stand-in for the ad SDK's AdMob adapter settings: the banner size a request asks for.
package com.drarorex.network.admob;

import android.content.Context;
import com.google.android.gms.ads.AdSize;
import java.util.Map;

public final class AdmobTYConst {
    private AdmobTYConst() {
    }

    /** The adaptive banner width (local extra "adaptive_width", in px) as a 50 dp high size, or null. */
    public static AdSize getAdSize(Context context, Map<String, Object> localExtra) {
        Object width = localExtra == null ? null : localExtra.get("adaptive_width");
        if (!(width instanceof Number)) {
            return null;
        }
        float density = context.getResources().getDisplayMetrics().density;
        return new AdSize((int) (((Number) width).intValue() / density), 50);
    }
}
