/*
 * Process-wide set of named flags kept in a static map: setFlag stores true, clearFlag removes the
 * key, and isFlagSet returns false for any key never set or since cleared.
 */
package com.drarorex.expressad.advanced.network;

import java.util.HashMap;
import java.util.Map;

public final class BooleanFlags {
    private static Map<String, Boolean> flags = new HashMap<String, Boolean>();

    public static void setFlag(String str) {
        flags.put(str, true);
    }

    public static boolean isFlagSet(String str) {
        if (flags.containsKey(str)) {
            return (flags.get(str));
        } else {
            return false;
        }
    }

    public static void clearFlag(String str) {
        flags.remove(str);
    }

    private static void clearAll() {
        flags.clear();
    }
}
