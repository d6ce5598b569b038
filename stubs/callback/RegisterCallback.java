package callback;

/**
 * Stand-in for the OPPO push SDK's register callback (the vendor SDK is not served): the SDK calls
 * these with its push status, notification status and register id.
 */
public interface RegisterCallback {
    void onGetPushStatus(int code, int status);

    void onGetNotificationStatus(int code, int status);

    void onRegister(int code, String registerId);

    void onUnRegister(int code);

    void onSetPushTime(int code, String msg);

    void onError(int code, String msg);
}
