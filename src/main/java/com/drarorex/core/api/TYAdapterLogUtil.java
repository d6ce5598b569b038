/*
 * Five static entry points, w, e, i, v and d, each take a tag string, a format message and
 * optional arguments, and share the same body.
 */
package com.drarorex.core.api;

public class TYAdapterLogUtil {
    public static void w(String string, String message, Object... args) {
        // Formatting runs only when arguments are given, so a message with a literal percent sign
        // and no arguments is never parsed. With arguments, a mismatched format throws, for
        // example "%d ads" with the argument "x".
        if (args != null && args.length != 0) {
            message = String.format(message, args);
        }
    }

    public static void e(String string, String message, Object... args) {
        if (args != null && args.length != 0) {
            message = String.format(message, args);
        }
    }

    public static void i(String string, String message, Object... args) {
        if (args != null && args.length != 0) {
            message = String.format(message, args);
        }
    }
    public static void v(String string, String message, Object... args) {
        if (args != null && args.length != 0) {
            message = String.format(message, args);
        }
    }
    public static void d(String string, String message, Object... args) {
        if (args != null && args.length != 0) {
            message = String.format(message, args);
        }
    }
}
