/*
 * Wraps one JSON log object in a Runnable that, when run, serialises it and sends it as a
 * broadcast intent through the helper built from the shared context holder.
 */
package com.dorvalor.plugin.logagent;

import android.content.Intent;

import com.dorvalor.plugin.config.BroadcastHelper;
import com.dorvalor.plugin.config.ContextHolder;

import org.json.JSONObject;

final class LogAgentTask implements Runnable {

    private final JSONObject data;

    public LogAgentTask(JSONObject logObject) {
        data = logObject;
    }

    /**
     * Broadcasts the log payload; any failure is ignored.
     */
    @Override
    public final void run() {
        try {
            Intent intent = new Intent();
            intent.setAction("tkay_log_agent");
            // The object is serialised only when the task runs, so changes made to it before then
            // are included.
            intent.putExtra("tkay_log_agent_data", data.toString());
            BroadcastHelper.getInstance(ContextHolder.getInstance().getContext()).sendBroadcast(intent);
        } catch (Throwable ignored) {
        }
    }
}
