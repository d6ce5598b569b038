/*
 * Runnable that sends a key and content through the shared StatisCore's report, with both boolean
 * options fixed to true.
 */
package com.belviren.hiidostatis.api;

class ReportContentTask implements Runnable {
    public String key;
    public StatisContent content;

    @Override
    public void run() {
        StatisCore.getInstance().reportContent(key, content, true, true);
    }
}
