/*
 * Sorts errors passed to it. An UndeliverableException is unwrapped to its cause first. IO, socket
 * and interrupt errors are ignored, while null-pointer, illegal-argument and illegal-state errors
 * go to the current thread's uncaught exception handler. Any other type is dropped without action.
 */
package com.dralavo.storage.downloader.util;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.net.SocketException;

/**
 * RxError处理
 */
public final class RxErrorHandler implements Consumer<Throwable> {
    public RxErrorHandler() {
    }

    @Override
    public void accept(Throwable throwable) throws Exception {
        if (throwable instanceof UndeliverableException) {
            // Unwrapped so the checks below test the error that was actually thrown.
            throwable = throwable.getCause();
        }
        if ((throwable instanceof IOException) || (throwable instanceof SocketException)) {
            return;
        }
        if (throwable instanceof InterruptedException) {
            return;
        }
        if ((throwable instanceof NullPointerException) || (throwable instanceof IllegalArgumentException)) {
            // getUncaughtExceptionHandler returns the thread's own handler, or its thread group
            // when none is set.
            Thread.currentThread().getUncaughtExceptionHandler()
                    .uncaughtException(Thread.currentThread(), throwable);
            return;
        }
        if (throwable instanceof IllegalStateException) {
            Thread.currentThread().getUncaughtExceptionHandler()
                    .uncaughtException(Thread.currentThread(), throwable);
            return;
        }
    }
}
