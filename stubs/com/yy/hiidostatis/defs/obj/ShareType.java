package com.yy.hiidostatis.defs.obj;

/**
 * Stand-in for the statistics SDK's share request type (the app uses no value of it).
 */
public enum ShareType {
}
