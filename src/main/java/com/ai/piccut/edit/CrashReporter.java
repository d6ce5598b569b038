package com.ai.piccut.edit;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import editorsdk.ExceptionHandler;

/**
 * Records editor SDK exceptions in Crashlytics as non-fatal reports instead of rethrowing them.
 */
class CrashReporter implements ExceptionHandler {
    public CrashReporter() {}

    @Override
    public void onException(@NonNull Throwable throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }
}
