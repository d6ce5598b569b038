package com.zalsaza.gpuimagefilter.utils;

import com.zalsaza.gpuimagefilter.filter.BaseFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

/** Orders of new filters, and a group's filters in the order they are applied. */
public class FilterListUpdater {
    private static final AtomicInteger ORDER = new AtomicInteger();
    public ArrayList<BaseFilter> filters = new ArrayList<>();

    public static int newOrder() {
        return ORDER.incrementAndGet();
    }

    /** The next order is at least base. */
    public static void setOrderBase(int base) {
        ORDER.accumulateAndGet(base - 1, Math::max);
    }

    public void update(ArrayList<BaseFilter> list) {
        ArrayList<BaseFilter> sorted = list == null ? new ArrayList<>() : new ArrayList<>(list);
        Collections.sort(sorted, (a, b) -> Integer.compare(a.getFilterInfo() == null ? 0 : a.getFilterInfo().order,
                b.getFilterInfo() == null ? 0 : b.getFilterInfo().order));
        filters = sorted;
    }
}
