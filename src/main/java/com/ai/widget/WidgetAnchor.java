/*
 * Declares an empty final class that has no members.
 */
package com.ai.widget;

public final class WidgetAnchor {
}
