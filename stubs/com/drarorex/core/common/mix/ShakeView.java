// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): a shake pendant shown on a
// mixed ad.
package com.drarorex.core.common.mix;

import com.drarorex.core.common.view.AdScreenView;

public interface ShakeView extends AdScreenView {
}
