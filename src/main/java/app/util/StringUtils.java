/*
 * Null-tolerant string helpers: null counts as empty, and nullToEmpty turns null into "".
 */
package app.util;

public class StringUtils {

    public static boolean isNullOrEmpty(String string) {
        return string == null || string.isEmpty();
    }

    public static String nullToEmpty(String string) {
        return (string == null ? "" : string);
    }
}
