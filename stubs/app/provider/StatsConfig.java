package app.provider;

import android.content.Context;

/**
 * Stand-in for the statistics SDK's configuration of one reporting app: its context, id (the app
 * key), key (where its data is kept) and whether the parts built for it should take it up again.
 */
public class StatsConfig {
    private final Context context;
    private final String id;
    private final String key;
    private volatile boolean refresh;

    public StatsConfig(Context context, String id, String key) {
        this.context = context;
        this.id = id;
        this.key = key;
    }

    public Context getContext() {
        return context;
    }

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public boolean needsRefresh() {
        return refresh;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }
}
