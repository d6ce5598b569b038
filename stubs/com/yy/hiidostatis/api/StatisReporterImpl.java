package com.yy.hiidostatis.api;

import java.util.Map;

/**
 * Stand-in for the statistics SDK's reporter: each report becomes one StatisContent that the SDK's
 * ContentReportTask hands to the core (WellatoCore), which posts it to the report server.
 */
public class StatisReporterImpl implements StatisReporter {
    private final LogCollector logCollector = new LogCollector();

    @Override
    public void reportEvent(String action, int count, String label, String eventValue, long timestamp, int last_index) {
        StatisContent content = new StatisContent(action);
        content.putString("event", action);
        content.putInt("count", count);
        content.putString("label", label);
        content.putString("value", eventValue);
        content.putLong("time", timestamp);
        content.putInt("index", last_index);
        send(content);
    }

    @Override
    public void reportAction(int action, String other1, long time, String label, Map<String, String> other2) {
        StatisContent content = new StatisContent(other1);
        content.putInt("action", action);
        content.putString("event", other1);
        content.putLong("time", time);
        content.putString("label", label);
        if (other2 != null) {
            for (Map.Entry<String, String> entry : other2.entrySet()) {
                content.putString(entry.getKey(), entry.getValue());
            }
        }
        send(content);
    }

    @Override
    public LogCollector getLogCollector() {
        return logCollector;
    }

    /**
     * Starts the core on first use, then hands the content to the SDK's ContentReportTask.
     */
    private void send(StatisContent content) {
        WellatoCore.start();
        ContentReportTask task = new ContentReportTask();
        task.eventName = content.getEventName();
        task.content = content;
        WellatoCore.execute(task);
    }
}
