/*
 * Forwards editor statistics to the shared StatsDispatcher, sending plain labels through onEvent
 * and event-label pairs through onEventWithLabel.
 */
package com.ai.piccut.edit;

import app.stats.StatsDispatcher;
import app.jalvevan.StatsReporter;

class VeStatisticImpl implements StatsReporter {
    public VeStatisticImpl() {}

    @Override
    public void onEvent(String label) {
        StatsDispatcher.getInstance().onEvent(label);
    }

    @Override
    public void recordEvent(String event, String label) {
        StatsDispatcher.getInstance().onEventWithLabel(event, label);
    }
}
