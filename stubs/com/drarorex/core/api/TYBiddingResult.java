// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): a header-bidding result.
package com.drarorex.core.api;

public class TYBiddingResult {
}
