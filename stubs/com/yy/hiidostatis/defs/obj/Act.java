package com.yy.hiidostatis.defs.obj;

/**
 * Stand-in for the statistics SDK's report kinds; the name is the report's act.
 */
public enum Act {
    MBSDK_ACTION, MBSDK_APPLIST, MBSDK_DO5, MBSDK_RECENT_APPLIST
}
