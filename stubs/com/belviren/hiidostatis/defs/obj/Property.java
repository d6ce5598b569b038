package com.belviren.hiidostatis.defs.obj;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the push-side statistics SDK's event properties: key/value pairs sent with an event.
 */
public class Property {
    public final Map<String, String> values = new LinkedHashMap<>();

    public void put(String key, String value) {
        values.put(key, value);
    }

    public void putString(String key, String value) {
        put(key, value);
    }
}
