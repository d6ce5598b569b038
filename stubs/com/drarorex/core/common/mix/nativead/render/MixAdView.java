// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): a view that renders a mixed ad.
package com.drarorex.core.common.mix.nativead.render;

public interface MixAdView {
}
