// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): its report of where an ad video
// was paused or released. The ad network it reports to is not here: the report is written to the log.
package com.drarorex.core.common.tracking;

import android.util.Log;

import com.drarorex.core.common.entity.AdConfig;
import com.drarorex.core.common.entity.DataInfo;

public final class ProgressReporter {
    private static final String TAG = "ProgressReporter";

    private ProgressReporter() {
    }

    public static void reportPause(AdConfig config, DataInfo offer, int action, long position,
                                   long acceleratedDuration, long length, long acceleratedLength) {
        report("pause", offer, action, position, acceleratedDuration, length, acceleratedLength);
    }

    public static void reportRelease(AdConfig config, DataInfo offer, int action, long position,
                                     long acceleratedDuration, long length, long acceleratedLength) {
        report("release", offer, action, position, acceleratedDuration, length, acceleratedLength);
    }

    private static void report(String what, DataInfo offer, int action, long position,
                               long acceleratedDuration, long length, long acceleratedLength) {
        Log.i(TAG, what + " " + action + " offer " + (offer != null ? offer.getOfferId() : null) + " at "
                + position + "/" + length + " ms (accelerated " + acceleratedDuration + "/" + acceleratedLength + ")");
    }
}
