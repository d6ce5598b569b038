package com.dralavo.log;

/**
 * 日志打印占位类
 *
 */

public class LogPlaceholder {
}
