package com.belviren.hiidostatis.api;

/**
 * Stand-in for the push-side statistics SDK's page reporter; the app calls nothing on it.
 */
public class PageReporter {
}
