/*
 * Reports errors by printing the throwable's stack trace to standard error.
 */
package app.jalvevan;

import androidx.annotation.NonNull;

public class StackTraceErrorReporter implements ErrorReporter {
    @Override
    public void reportError(@NonNull Throwable e) {
        e.printStackTrace();
        return;
    }
}
