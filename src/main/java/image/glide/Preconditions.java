/*
 * Static guards that return quietly when a condition holds and otherwise throw
 * NullPointerException or IllegalStateException.
 */
package image.glide;

import androidx.annotation.Nullable;

public final class Preconditions {

    /**
     * Returns the reference itself so the check can wrap an expression inline.
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    public static void checkStateWithMessage(boolean expression,
                                  @Nullable Object errorMessage) {
        // A null errorMessage still gives the message "null" through String.valueOf.
        if (!expression) {
            throw new IllegalStateException(String.valueOf(errorMessage));
        }
    }
}
