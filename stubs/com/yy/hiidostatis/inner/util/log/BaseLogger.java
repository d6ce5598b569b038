package com.yy.hiidostatis.inner.util.log;

/**
 * Stand-in for the statistics SDK's logger base (the app calls none of its members).
 */
public class BaseLogger {
}
