package com.yy.hiidostatis.api;

/**
 * Stand-in for the statistics SDK's collector of its own log; the app reads nothing from it.
 */
public class LogCollector {
}
