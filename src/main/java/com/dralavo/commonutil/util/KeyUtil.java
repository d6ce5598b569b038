package com.dralavo.commonutil.util;

/**
 * The key a download is tracked under: one per file path.
 */
public final class KeyUtil {
    private KeyUtil() {
    }

    public static String keyOf(String path) {
        return MD5Util.md5(path);
    }
}
