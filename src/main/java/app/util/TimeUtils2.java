/*
 * Current epoch time in whole seconds, milliseconds truncated, narrowed to int.
 */
package app.util;

public final class TimeUtils2 {

    public static int currentSeconds() {
        return (int) (System.currentTimeMillis() / 1000);
    }
}
