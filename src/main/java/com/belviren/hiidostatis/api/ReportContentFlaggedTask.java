/*
 * Runnable that sends a key and content through the shared StatisCore's flagged report, with both
 * boolean options fixed to true and the caller's sync flag.
 */
package com.belviren.hiidostatis.api;

class ReportContentFlaggedTask implements Runnable {
    public String key;
    public StatisContent content;
    public boolean sync;

    @Override
    public void run() {
        StatisCore.getInstance().reportContentFlagged(key, content, true, true, sync);
    }
}
