package com.zalsaza.mediafilters;

import com.zalsaza.ymrmodel.YYMediaSample;

import java.util.concurrent.CopyOnWriteArrayList;

/** A stage of the media pipeline: takes a sample, works on it and hands it to the stages after it. */
public class AbstractYYMediaFilter {
    public int mOutputWidth;
    public int mOutputHeight;
    protected final CopyOnWriteArrayList<AbstractYYMediaFilter> mDownStreams = new CopyOnWriteArrayList<>();

    public AbstractYYMediaFilter addDownStream(AbstractYYMediaFilter filter) {
        mDownStreams.add(filter);
        return filter;
    }

    /** Passes the sample on as it is; a stage that works on it overrides this. */
    public boolean processMediaSample(YYMediaSample sample, Object upstream) {
        deliverToDownStream(sample);
        return true;
    }

    public void deliverToDownStream(YYMediaSample sample) {
        for (AbstractYYMediaFilter filter : mDownStreams) {
            filter.processMediaSample(sample, this);
        }
    }
}
