package com.zalsaza.gpuimagefilter.utils;

import java.util.concurrent.atomic.AtomicInteger;

/** Ids of sessions (actions), filters and parameters, each counting up from 1. */
public final class IdGenerator {
    private static final AtomicInteger ACTION = new AtomicInteger();
    private static final AtomicInteger FILTER = new AtomicInteger();
    private static final AtomicInteger PARAMETER = new AtomicInteger();

    private IdGenerator() {
    }

    public static int newActionId() {
        return ACTION.incrementAndGet();
    }

    public static int newFilterId() {
        return FILTER.incrementAndGet();
    }

    public static int newParameterId() {
        return PARAMETER.incrementAndGet();
    }

    /** The next filter id is at least base. */
    public static void setFilterIdBase(int base) {
        FILTER.accumulateAndGet(base - 1, Math::max);
    }
}
