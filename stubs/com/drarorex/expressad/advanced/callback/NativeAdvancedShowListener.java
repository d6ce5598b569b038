// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): the events of an advanced
// native ad's show.
package com.drarorex.expressad.advanced.callback;

import com.drarorex.expressad.foundation.entity.DurationFormatter;

public interface NativeAdvancedShowListener {
    void onShow();

    void onShowFailed();

    void onClose();

    void onClick(DurationFormatter campaign);

    void onLeaveApp();

    void onFullScreenShown();

    void onFullScreenClosed();
}
