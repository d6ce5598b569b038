/*
 * Runnable that holds a core, context, key and content, and when run resolves a context from core
 * and context and passes it with the key and content to the shared StatisCore's context report.
 */
package com.belviren.hiidostatis.api;

import android.content.Context;

class ContextContentTask implements Runnable {
    public StatisCore core;
    public Context context;
    public String key;
    public StatisContent content;

    @Override
    public void run() {
        StatisCore.getInstance().reportContextContent(StatisCore.resolveContext(core, context), key, content);
    }
}
