// Stand-in for the ad SDK: what a network adapter sends to the SDK's header bidding.
package com.drarorex.core.api;

import org.json.JSONObject;

public abstract class TYBidRequestInfo {
    public abstract JSONObject toRequestJSONObject();
}
