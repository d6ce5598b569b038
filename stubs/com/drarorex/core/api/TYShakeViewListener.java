// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): taps and shakes on a shake view.
package com.drarorex.core.api;

public interface TYShakeViewListener {
}
