// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): what the MRAID expand dialog
// tells its opener (a URL the ad opens, the dialog closing).
package com.drarorex.expressad.advanced.listener;

public interface ExpandDialogListener {
    void onOpenUrl(String url);

    void onExpandChanged(boolean expanded);
}
