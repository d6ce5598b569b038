/*
 * Builds a Pangle bid request from a config map, joining the app and slot ids with the SDK's
 * bidding token in a JSON object.
 */
package com.drarorex.network.pangle;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.drarorex.core.api.TYBidRequestInfo;

import java.util.Map;

import org.json.JSONObject;

/**
 * pangle bid request info
 */

public class PangleBidRequestInfo extends TYBidRequestInfo {

    public JSONObject requestJson = new JSONObject();
    public String biddingToken;

    /**
     * A missing app_id or slot_id throws before the token is fetched and is swallowed, so
     * biddingToken stays null and isValid returns false.
     */
    public PangleBidRequestInfo(Map<String, Object> map) {
        try {
            String app_id = map.get("app_id").toString();
            String slot_id = map.get("slot_id").toString();
            biddingToken = PAGSdk.getBiddingToken();
            requestJson.put("app_id", app_id);
            requestJson.put("unit_id", slot_id);
            requestJson.put("buyeruid", biddingToken);
        } catch (Throwable th) {

        }
    }

    /**
     * A request is valid only when the SDK gave a non-empty token.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(biddingToken);
    }

    @Override
    public JSONObject toRequestJSONObject() {
        return requestJson;
    }

}
