package com.yy.transvod.player;

/**
 * Stand-in for the transvod player SDK's data source: a URL or local path, where to start (in
 * seconds), its kind (1 file, 2 live/flv, 3 m3u8), stream type, live flag and caching.
 */
public class DataSource {
    private final String mUrl;
    private final int mStartSeconds;
    private final int mType;
    private final int mStreamType;
    private final boolean mIsLive;
    private final boolean mCache;

    public DataSource(String url) {
        this(url, 0);
    }

    public DataSource(String url, int type) {
        this(url, 0, type, type, false, true);
    }

    public DataSource(String url, int startSeconds, int type, int streamType, boolean isLive, boolean cache) {
        mUrl = url;
        mStartSeconds = startSeconds;
        mType = type;
        mStreamType = streamType;
        mIsLive = isLive;
        mCache = cache;
    }

    public String getUrl() {
        return mUrl;
    }

    public int getStartSeconds() {
        return mStartSeconds;
    }

    public int getType() {
        return mType;
    }

    public int getStreamType() {
        return mStreamType;
    }

    public boolean isLive() {
        return mIsLive;
    }

    public boolean isCache() {
        return mCache;
    }
}
