package com.yy.hiidostatis.inner.util;

/**
 * Stand-in for the statistics SDK's string helper.
 */
public class StringUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
