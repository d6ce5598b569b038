// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): the ad object of a network
// adapter.
package com.drarorex.core.api;

public abstract class BaseAd implements ITYThirdPartyMaterial {
}
