/*
 * A final class with no members; nothing can subclass it.
 */
package com.fenlatra.feedback;

public final class FeedbackConstants {
}
