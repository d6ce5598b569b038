// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): the adapter that shows a mixed
// ad, and the show callback that MixAdManager keeps per ready id.
package com.drarorex.core.common.mix.adapter.api;

public interface MixAdAdapter {
    interface Callback {
    }
}
