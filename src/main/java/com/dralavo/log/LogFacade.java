package com.dralavo.log;

public final class LogFacade {

    public static CompositeLogger logger = new CompositeLogger();

    static {
        logger.loggers.add(new LogcatLogger());
    }

    /**
     * This sets the tag to use for the next call to
     * {@link Logger#error(String, Object...) log} methods.
     */
    public static Logger withTag(String tag) {
        // The tag goes into each child logger's per-thread slot and lasts for one call.
        return logger.setTag(tag);
    }

}
