package com.yy.hiidostatis.inner;

import java.util.Comparator;
import java.util.TreeMap;

/**
 * Stand-in for the statistics SDK's content base: the key/value fields of one report, in key order.
 */
public class BaseStatisContent {
    public static final Comparator<String> keyComparator = Comparator.naturalOrder();

    public TreeMap<String, String> data = new TreeMap<>(keyComparator);

    /**
     * A null value leaves the field out.
     */
    public void put(String key, String value) {
        if (key != null && value != null) {
            data.put(key, value);
        }
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public void putLong(String key, long value) {
        put(key, String.valueOf(value));
    }

    public void putInt(String key, int value) {
        put(key, String.valueOf(value));
    }

    public String get(String key) {
        return data.get(key);
    }

    public String getString(String key) {
        return data.get(key);
    }

    public void putContent(BaseStatisContent other, boolean skipExist) {
        if (other == null) {
            return;
        }
        for (String key : other.data.keySet()) {
            if (!skipExist || !data.containsKey(key)) {
                data.put(key, other.data.get(key));
            }
        }
    }
}
