package com.yy.hiidostatis.api;

/**
 * Stand-in for the statistics SDK's app state.
 */
public enum AppState {
    UNKNOWN
}
