// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): makes the shake pendant of a
// mixed ad.
package com.drarorex.core.common.mix;

import com.drarorex.core.api.TYShakeViewListener;

public interface ShakeViewProvider {
    ShakeView createShakeView(int width, int height, TYShakeViewListener listener);
}
