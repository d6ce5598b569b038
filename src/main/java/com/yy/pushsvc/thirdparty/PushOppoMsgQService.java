/*
 * OPPO data-message service that passes each message to the HeyTap base class with the Context it
 * was given, then logs the message content at error level.
 */
package com.yy.pushsvc.thirdparty;

import android.content.Context;
import android.util.Log;

import com.heytap.msp.push.service.DataMessageCallbackService;

import message.DataMessage;

public class PushOppoMsgQService extends DataMessageCallbackService {

    private String TAG = "PushOppoMsgQService";

    @Override
    public void processMessage(Context context, DataMessage message) {
        super.processMessage(context, message);
        Log.e(TAG, "processMessage DataMessage: " + message.getContent());
    }

}
