package com.yy.hiidostatis.defs;

/**
 * Stand-in for the statistics SDK's settings base (the app calls none of its members).
 */
public class StatisDefBase {
}
