// Stand-in for the ad SDK's internal ErrorInfo: the code and description of a failed show (an AdError).
package com.drarorex.basead.error;

import android.util.Log;

import com.drarorex.core.api.AdError;

public class ErrorInfo extends AdError {

    public ErrorInfo(String code, String desc) {
        super(code, desc);
    }

    /** Writes the error to the log. */
    public void logError() {
        Log.e("ErrorInfo", "code[" + getCode() + "], desc[" + getDesc() + "]");
    }
}
