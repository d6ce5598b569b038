// Stand-in for the ad SDK's internal ErrorCode: turns a network's error code and message into an ErrorInfo.
package com.drarorex.basead.error;

public final class ErrorCode {
    private ErrorCode() {
    }

    public static ErrorInfo get(String code, String message) {
        return new ErrorInfo(code, message);
    }
}
