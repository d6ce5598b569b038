package timing;

/**
 * Stand-in for the statistics SDK's clock: the current time in milliseconds.
 */
public class ActivityTimer {
    public long getTime() {
        return System.currentTimeMillis();
    }
}
