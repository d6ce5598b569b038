/*
 * Runnable that holds a core, context, key, content and sync flag, and when run resolves the
 * context from core and context and hands it with the rest to the shared StatisCore's flagged
 * context report.
 */
package com.belviren.hiidostatis.api;

import android.content.Context;

class ContextContentFlaggedTask implements Runnable {
    public StatisCore core;
    public Context context;
    public String key;
    public StatisContent content;
    public boolean sync;

    @Override
    public void run() {
        StatisCore.getInstance().reportContextContentFlagged(StatisCore.resolveContext(core, context), key, content, sync);
    }
}
