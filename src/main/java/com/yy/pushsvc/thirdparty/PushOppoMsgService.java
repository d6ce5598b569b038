/*
 * Handles OPPO data messages for the compatible HeyTap callback service, giving the base class the
 * application Context, not the one passed in, before logging the content.
 */
package com.yy.pushsvc.thirdparty;

import android.content.Context;
import android.util.Log;

import com.heytap.msp.push.service.CompatibleDataMessageCallbackService;

import message.DataMessage;

public class PushOppoMsgService extends CompatibleDataMessageCallbackService {
    private static final String TAG = "PushOppoMsgService";

    @Override
    public void processMessage(Context context, DataMessage message) {
        super.processMessage(context.getApplicationContext(), message);
        Log.e(TAG, "processMessage DataMessage: " + message.getContent());
    }
}
