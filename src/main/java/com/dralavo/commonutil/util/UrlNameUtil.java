package com.dralavo.commonutil.util;

/**
 * A file name for a URL: the same URL always gives the same name, safe on any file system.
 */
public final class UrlNameUtil {
    private UrlNameUtil() {
    }

    public static String toFileName(String url) {
        return MD5Util.md5(url);
    }
}
