package com.yy.hiidostatis.inner.util;

import java.util.UUID;

/**
 * Stand-in for the statistics SDK's report id maker: a random id for each report.
 */
public class GuidUtil {
    public static String generate() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
