// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): the contract of the SDK's caches.
package com.drarorex.expressad.foundation.common.cache;

import java.util.Collection;

public interface CacheStore {
    void evict(Object key);

    Object lookup(Object key);

    boolean store(Object key, Object value);

    void evictAll();

    Collection<String> keys();
}
