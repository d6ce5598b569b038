package com.yy.hiidostatis.defs.controller;

import com.yy.hiidostatis.api.StatisContent;
import com.yy.hiidostatis.api.WellatoCore;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the statistics SDK's page statistics: the controller notes when a page is resumed
 * and, when it is paused, how long it was shown; flush reports the pages noted so far as one
 * "page" report (pages and durations, comma-separated, in order).
 */
public class PageStatistics {
    public static class PageController {
        private final List<String> pages = new ArrayList<>();
        private final List<Long> durations = new ArrayList<>();
        private String page;
        private long resumedAt;

        public synchronized void onResume(long time, String page) {
            this.page = page;
            this.resumedAt = time;
        }

        public synchronized void onPause(String page, Object extra) {
            if (page == null || !page.equals(this.page)) {
                return;
            }
            pages.add(page);
            durations.add(System.currentTimeMillis() - resumedAt);
            this.page = null;
        }

        public void flush(WellatoCore core) {
            StatisContent content = new StatisContent("page");
            synchronized (this) {
                if (pages.isEmpty()) {
                    return;
                }
                content.putString("pages", String.join(",", pages));
                StringBuilder times = new StringBuilder();
                for (Long duration : durations) {
                    times.append(times.length() == 0 ? "" : ",").append(duration);
                }
                content.putString("durs", times.toString());
                pages.clear();
                durations.clear();
            }
            core.reportStatisContent("page", content, true, false, true);
        }
    }
}
