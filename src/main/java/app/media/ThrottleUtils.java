package app.media;

public class ThrottleUtils {

    /**
     * Shared by every caller whatever the interval; a throttled call leaves it unchanged.
     */
    public static long lastCheckTime = 0;
    /**
     * Returns true when called again within {@code interval} ms of the last accepted call.
     */
    public static boolean isThrottled(long interval) {
        long curTime = System.currentTimeMillis();
        if (curTime - lastCheckTime < interval) {
            return true;
        }
        lastCheckTime = curTime;
        return false;
    }
}
