/*
 * Package-private class whose constructor builds an android.util.LruCache with a maximum size of
 * 20.
 */
package saveme;

import android.util.LruCache;

class CacheHolder {

    public CacheHolder() {
        new LruCache<>(20);
    }
}
