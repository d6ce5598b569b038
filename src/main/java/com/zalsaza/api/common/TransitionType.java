package com.zalsaza.api.common;

/**
 * Kind of a transition between two clips; no kind is named by the code that uses it.
 */
public enum TransitionType {
}
