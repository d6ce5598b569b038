// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): the native side of the MRAID
// calls an ad makes (WindVaneWebView hands them on).
package com.drarorex.expressad.atsignalcommon.mraid;

import com.drarorex.expressad.foundation.entity.DurationFormatter;

public interface IMraidJSBridge {
    void expand(String url, boolean useCustomClose);

    void close();

    DurationFormatter getMraidCampaign();

    void open(String url);

    void unload();

    void useCustomClose(boolean useCustomClose);
}
