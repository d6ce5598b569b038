// Stand-in for the ad SDK's internal ErrorInfo: the code and description of a failed show.
package com.drarorex.basead.error;

import android.util.Log;

public class ErrorInfo {
    private final String code;
    private final String desc;

    public ErrorInfo(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    /** Writes the error to the log. */
    public void logError() {
        Log.e("ErrorInfo", "code[" + code + "], desc[" + desc + "]");
    }
}
