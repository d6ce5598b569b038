/*
 * Passes each error the editor reports to Firebase Crashlytics as a recorded non-fatal exception,
 * fetching the shared instance on every call.
 */
package com.ai.piccut.edit;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.jalvevan.ErrorReporter;

class CrashReporter implements ErrorReporter {
    public CrashReporter() {}

    @Override
    public void reportError(@NonNull Throwable throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }
}
