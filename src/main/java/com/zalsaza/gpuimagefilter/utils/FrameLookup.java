package com.zalsaza.gpuimagefilter.utils;

import java.util.List;
import java.util.function.ToLongFunction;

/** Where a timestamp stands in a list kept in time order: its entry, or where it goes. */
public class FrameLookup {
    public boolean found;
    public int index;

    static <T, L extends FrameLookup> L find(L result, List<T> frames, long timestamp, ToLongFunction<T> time) {
        int low = 0;
        int high = frames == null ? -1 : frames.size() - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            long value = time.applyAsLong(frames.get(mid));
            if (value == timestamp) {
                result.found = true;
                result.index = mid;
                return result;
            }
            if (value < timestamp) low = mid + 1; else high = mid - 1;
        }
        result.index = low;
        return result;
    }
}
