package com.yy.hiidostatis.api;

/**
 * Stand-in for the statistics SDK's logger contract (the app calls none of its members).
 */
public interface StatisLoggerContract {
}
