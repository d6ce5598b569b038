/*
 * Keeps one Storage per config key, built from the config's Context and an f_2 fetched through
 * GlobalProvider, and returns the stored one for any key it has already seen.
 */
package app.factory;

import com.yy.hiidostatis.inner.implementation.f_2;
import com.yy.hiidostatis.provider.GlobalProvider;

import java.util.concurrent.ConcurrentHashMap;

import app.message.Storage;
import app.provider.InstanceFactory;
import app.provider.StatsConfig;

public class StorageFactory implements InstanceFactory<Storage> {
    public ConcurrentHashMap<String, Storage> storageCache = new ConcurrentHashMap<>();

    @Override
    public Storage create(StatsConfig s) {
        // The fast path reads the map without locking; only a miss takes the factory lock.
        Storage storage = storageCache.get(s.getKey());
        if (storage == null) {
            synchronized (this) {
                // Read again under the lock: another thread may have stored this key while this
                // one waited, and building anyway would overwrite the Storage it stored.
                storage = storageCache.get(s.getKey());
                if (storage != null) {
                    return storage;
                }
                f_2 engine = GlobalProvider.instance.get(f_2.class, s);
                com.yy.hiidostatis.message.storage.a_2 conf = new com.yy.hiidostatis.message.storage.a_2(s.getContext(), engine);
                storageCache.put(s.getKey(), conf);
                return conf;
            }
        }
        return storage;
    }
}
