// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): the result of an offer click.
package com.drarorex.core.common.callback;

public interface OfferClickCallback {
}
