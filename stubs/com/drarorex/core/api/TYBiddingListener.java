// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): the result of a header-bidding round.
package com.drarorex.core.api;

public interface TYBiddingListener {
}
