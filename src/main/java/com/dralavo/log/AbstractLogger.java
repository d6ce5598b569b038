/*
 * Base logger that keeps a one-shot tag for each thread, formats the message with its args,
 * appends the throwable's stack trace and hands the result to writeLog. setTag stores the tag for
 * the current thread, and logInternal pops it, so a tag applies to the next log call on that
 * thread only.
 */
package com.dralavo.log;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.PrintWriter;
import java.io.StringWriter;

public abstract class AbstractLogger implements Logger {

    /**
     * Being thread-local, a tag set on one thread is never applied to a log call made on another.
     */
    public ThreadLocal<String> tag = new ThreadLocal<>();

    @Override
    public final Logger setTag(String tag) {
        this.tag.set(tag);
        return this;
    }

    @Override
    public final void error(String msg, Object... args) {
        logInternal(Log.ERROR, null, msg, args);
    }

    /**
     * error log with throwable
     */
    @Override
    public final void errorWithThrowable(Throwable t, String msg, Object... args) {
        logInternal(Log.ERROR, t, msg, args);
    }

    public final String stackTraceToString(Throwable t) {
        if (t == null) {
            return  "";
        }

        StringWriter stringWriter = new StringWriter(256);
        PrintWriter printWriter = new PrintWriter(stringWriter, false);
        t.printStackTrace(printWriter);
        printWriter.flush();
        return stringWriter.toString();
    }

    @Nullable
    public String popTag() {
        String lastTag = tag.get();
        if (lastTag != null) {
            tag.remove();
        }
        return lastTag;
    }

    /**
     * Example: msg "id=%d" with args {7} and no throwable gives "id=7\n". An empty msg with no
     * throwable leaves nothing to write, so writeLog is not called.
     */
    public final void logInternal(int priority,  Throwable t, String msg, Object... args) {
        // The tag is popped before isLoggable runs, so a call that is filtered out still uses up
        // the tag.
        String tag = popTag();
        if (!isLoggable(tag, priority)) {
            return;
        }

        if (!TextUtils.isEmpty(msg) && args != null && args.length > 0) {
            msg = String.format(msg, args);
        }
        if (TextUtils.isEmpty(msg)) {
            msg = stackTraceToString(t);
        } else {
            msg = msg + "\n" + stackTraceToString(t);
        }
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        writeLog(priority, tag, msg, t);
    }

    public abstract void writeLog(int priority, String tag, @NonNull String msg, Throwable t);

    public boolean isLoggable(String tag, int priority) {
        return true;
    }

}
