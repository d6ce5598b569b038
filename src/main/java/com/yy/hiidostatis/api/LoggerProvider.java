/*
 * Holds one globally shared SdkLogger in a public static field. getLogger simply returns it, which
 * is null until something assigns the field.
 */
package com.yy.hiidostatis.api;

import logging.SdkLogger;

public class LoggerProvider {
    public static SdkLogger logger;

    /**
     * 获取已设置的SdkLogger
     */
    public static SdkLogger getLogger() {
        return logger;
    }
}
