package com.belviren.hiidostatis.api;

/**
 * Stand-in for the push-side statistics SDK's app state.
 */
public enum AppState {
    UNKNOWN
}
