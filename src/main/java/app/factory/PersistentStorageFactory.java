/*
 * Creates and caches a single PersistentStorage built from the config's Context, the config
 * itself, an f_2 instance and a Monitor, the last two fetched through GlobalProvider with the same
 * config.
 */
package app.factory;

import com.yy.hiidostatis.inner.implementation.f_2;
import com.yy.hiidostatis.provider.GlobalProvider;

import app.message.Monitor;
import app.message.PersistentStorage;
import app.provider.InstanceFactory;
import app.provider.StatsConfig;

public class PersistentStorageFactory implements InstanceFactory<PersistentStorage> {
    public PersistentStorage cachedPersistent;

    @Override
    public PersistentStorage create(StatsConfig s) {
        if (null == cachedPersistent) {
            synchronized (this) {
                if (null == cachedPersistent) {
                    // The dependencies are resolved inside the lock, after the second null check,
                    // so they are fetched only on the call that actually builds the storage.
                    f_2 engine = GlobalProvider.instance.get(f_2.class, s);
                    Monitor monitor = GlobalProvider.instance.get(Monitor.class, s);
                    cachedPersistent = new com.yy.hiidostatis.message.storage.b_2(s.getContext(), s, engine, monitor);
                }
            }
        }
        return cachedPersistent;
    }
}
