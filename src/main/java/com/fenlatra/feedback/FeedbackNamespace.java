/*
 * Final class that only groups nested holder classes with no fields or methods; initializing it
 * constructs one instance of itself.
 */
package com.fenlatra.feedback;

public final class FeedbackNamespace {

    static {
        new FeedbackNamespace();
    }

    public static final class FeedbackTypes {
    }

    public static final class FeedbackStates {
    }

    public static final class FeedbackFlags {
    }

    public static class FeedbackExtras {
    }

    public static class CharTableHolder {
        static {
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
        }
    }

}
