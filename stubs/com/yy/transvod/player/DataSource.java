package com.yy.transvod.player;

/** Stand-in for the transvod player SDK's data source: a URL or local path and its kind. */
public class DataSource {
    private final String mUrl;
    private final int mType;

    public DataSource(String url) {
        this(url, 0);
    }

    public DataSource(String url, int type) {
        mUrl = url;
        mType = type;
    }

    public String getUrl() {
        return mUrl;
    }

    public int getType() {
        return mType;
    }
}
