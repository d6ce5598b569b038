/*
 * Sends one page action report with the uid, appa, page and event values through StatisCore. The
 * caller sets the public fields and then runs the task.
 */
package com.belviren.hiidostatis.defs;

import com.belviren.hiidostatis.api.StatisContent;
import com.belviren.hiidostatis.defs.obj.Act;
import com.belviren.hiidostatis.inner.util.StringUtil2;
import com.belviren.hiidostatis.inner.util.log.Logger;

class PageEventTask implements Runnable {
    public StatisCore statis;

    public long uid;
    public String appa;
    public String page;
    public String event;

    @Override
    public void run() {
        // The report is dropped only when all three strings are empty; if any one is present, it
        // goes out with the others put unchanged.
        if (StringUtil2.isEmpty(appa)
                && StringUtil2.isEmpty(page)
                && StringUtil2.isEmpty(event)) {
            Logger.warn(StatisCore.class, "Input appa is null && page is null && event is null ");
            return;
        }

        StatisContent body = new StatisContent();
        body.putLong("uid", uid);
        body.putString("appa", appa);
        body.putString("page", page);
        // The event value is stored under the key "even", not "event".
        body.putString("even", event);

        StatisCore.sendContent(statis, Act.MBSDK_ACTION, body, true, true, false);
    }
}
