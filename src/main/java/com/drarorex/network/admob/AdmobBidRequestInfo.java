/*
 * Builds the bid request payload for an AdMob bidding call from server and local settings and
 * keeps it as a JSON object, which toRequestJSONObject returns as is. The constructor writes the
 * unit id and the buyer uid for every format. Banners also get pixel dimensions, picked from a
 * fixed set of size strings. Any exception during construction is swallowed, leaving only the keys
 * written before the failure; for example, the object stays empty when serverExtra has no unit_id.
 */
package com.drarorex.network.admob;

import android.content.Context;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdSize;
import com.drarorex.core.api.TYBidRequestInfo;

import java.util.Map;

import org.json.JSONObject;

public class AdmobBidRequestInfo extends TYBidRequestInfo {

    public JSONObject requestJson;

    public AdmobBidRequestInfo(Context context, String buyerUid, Map<String, Object> serverExtra, Map<String, Object> localExtra,AdFormat adFormat) {
        try {
            requestJson = new JSONObject();
            String networkFirmId = serverExtra.get("unit_id").toString();
            requestJson.put("unit_id", networkFirmId);
            requestJson.put("buyeruid", buyerUid);
            if (adFormat == AdFormat.BANNER) {


                String s = "";
                if (serverExtra.containsKey("size")) {
                    s = serverExtra.get("size").toString();
                }

                int width = 320;
                int height = 50;
                // An unknown or missing size string, such as "250x250" or "", falls to the default
                // and gives 320x50.
                switch (s) {
                    case "300x250":
                        width = 300;
                        height = 250;
                        break;
                    case "320x50":
                        width = 320;
                        height = 50;
                        break;
                    case "320x100":
                        width = 320;
                        height = 100;
                        break;
                    case "728x90":
                        width = 728;
                        height = 90;
                        break;
                    case "468x60":
                        width = 468;
                        height = 60;
                        break;
                    default:
                        width = 320;
                        height = 50;
                }


                // A configured local ad size overrides only the width.
                AdSize adSize = AdmobTYConst.getAdSize(context, localExtra);
                if (adSize != null && adSize.getWidth() > 0) {
                    width = adSize.getWidth();
                }
                // For example, "728x90" with a local width of 600 sends 600x90.
                requestJson.put("ad_width", width);
                requestJson.put("ad_height", height);
            }
        } catch (Throwable e) {

        }

    }

    @Override
    public JSONObject toRequestJSONObject() {
        // Returns the same object built in the constructor, not a copy.
        return requestJson;
    }
}
