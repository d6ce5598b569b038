/*
 * Runnable that hands a throwable and its timestamp to the WellatoCore singleton's
 * reportException.
 */
package com.yy.hiidostatis.api;

class ExceptionReportTask implements Runnable {

    public long timestamp;
    public Throwable throwable;

    @Override
    public void run() {
        WellatoCore.getInstance().reportException(timestamp, throwable);
    }
}
