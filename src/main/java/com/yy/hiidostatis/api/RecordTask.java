/*
 * Hands `record` to handleRecord on the WellatoCore singleton.
 */
package com.yy.hiidostatis.api;

import records.StatisRecord;

class RecordTask implements Runnable {
    public StatisRecord record;

    @Override
    public void run() {
        WellatoCore.getInstance().handleRecord(record);
    }
}
