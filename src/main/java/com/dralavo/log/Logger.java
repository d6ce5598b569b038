package com.dralavo.log;

/**
 * 高层日志打印
 *
 */

public interface Logger {

    /**
     * This sets the tag to use for the next call to
     * {@link #error(String, Object...) log} methods.
     */
    Logger setTag(String tag);

    /**
     * Log an error message with optional format args.
     */
    void error(String msg, Object... args);

    /**
     * Log an error message with throwable.
     */
    void errorWithThrowable(Throwable t, String msg, Object... args);

}
