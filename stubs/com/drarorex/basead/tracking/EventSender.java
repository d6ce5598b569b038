// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): its sender of an offer's
// tracking events. The SDK sends them to the ad network, which is not here: each event is written to
// the log instead.
package com.drarorex.basead.tracking;

import android.util.Log;

import com.drarorex.basead.entity.PlayEventData;
import com.drarorex.core.common.entity.DataInfo;

public final class EventSender {
    public static final String TAG = "EventSender";

    private EventSender() {
    }

    public static void send(int type, DataInfo offer, PlayEventData data) {
        Integer mark = data != null && data.playStats != null ? data.playStats.progressMark : null;
        Log.i(TAG, "event " + type + " offer " + (offer != null ? offer.getOfferId() : null)
                + (mark != null ? " mark " + mark : ""));
    }
}
