// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): the material of a third-party ad.
package com.drarorex.core.api;

import android.view.View;

public interface ITYThirdPartyMaterial {
    View getShakeView(int width, int height, TYShakeViewListener listener);
}
