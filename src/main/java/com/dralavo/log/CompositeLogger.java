/*
 * Sends each call to every logger in its list, in list order. setTag is passed to each logger, so
 * each stores its own tag, and it returns the composite so calls can be chained.
 */
package com.dralavo.log;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 组合日志类
 *
 */

/*package*/class CompositeLogger implements Logger {

    /**
     * A CopyOnWriteArrayList lets loggers be added while another thread is iterating to log.
     */
    public CopyOnWriteArrayList<Logger> loggers = new CopyOnWriteArrayList<>();

    public CompositeLogger() {
    }

    @Override
    public Logger setTag(String tag) {
        for (Logger loggerItem : loggers) {
            loggerItem.setTag(tag);
        }
        return this;
    }

    @Override
    public void error(String msg, Object... args) {
        for (Logger logger : loggers) {
            logger.error(msg, args);
        }
    }

    @Override
    public void errorWithThrowable(Throwable t, String msg, Object... args) {
        for (Logger logger : loggers) {
            logger.errorWithThrowable(t, msg, args);
        }
    }

}
