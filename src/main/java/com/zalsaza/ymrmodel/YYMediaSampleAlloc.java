package com.zalsaza.ymrmodel;

import java.util.ArrayDeque;

/** A pool of samples: alloc hands one out with one reference, its last decRef puts it back. */
public class YYMediaSampleAlloc {
    private static final YYMediaSampleAlloc GLOBAL = new YYMediaSampleAlloc();
    private final ArrayDeque<YYMediaSample> free = new ArrayDeque<>();

    public static YYMediaSampleAlloc globalAllocator() {
        return GLOBAL;
    }

    public synchronized YYMediaSample alloc() {
        YYMediaSample sample = free.isEmpty() ? new YYMediaSample() : free.pop();
        sample.mAllocator = this;
        sample.mRefCount = 1;
        return sample;
    }

    synchronized void free(YYMediaSample sample) {
        sample.mDataByteBuffer = null;
        sample.mEndOfStream = false;
        free.push(sample);
    }
}
