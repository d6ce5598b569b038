// Stand-in for the ad SDK's API (the SDK itself is not rebuilt): the app's listener of an advanced
// native ad.
package com.drarorex.expressad.out;

import com.drarorex.expressad.foundation.entity.DurationFormatter;

public interface NativeAdvancedListener {
    void onImpression();

    void onClose();

    void onClick(DurationFormatter campaign);
}
