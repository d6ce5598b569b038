/*
 * Passes `record` to reportRecord on the WellatoCore singleton.
 */
package com.yy.hiidostatis.api;

import records.StatisRecord;

class ReportRecordTask implements Runnable {
    public StatisRecord record;

    @Override
    public void run() {
        WellatoCore.getInstance().reportRecord(record);
    }
}
