// Stand-in for the push SDK's payload adapter contract (not served): the app may rewrite a payload
// before it is broadcast.
package com.yy.pushsvc.bridge;

import org.json.JSONObject;

public interface IPreMsgAdapter {
    JSONObject getPayload(JSONObject payload);
}
