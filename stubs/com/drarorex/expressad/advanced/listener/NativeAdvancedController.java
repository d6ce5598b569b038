// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): the controller of one advanced
// native ad, holding whether it is showing and its allow-skip setting.
package com.drarorex.expressad.advanced.listener;

public class NativeAdvancedController {
    public boolean showing;
    private final int allowSkip;

    public NativeAdvancedController(int allowSkip) {
        this.allowSkip = allowSkip;
    }

    public int getAllowSkip() {
        return allowSkip;
    }
}
