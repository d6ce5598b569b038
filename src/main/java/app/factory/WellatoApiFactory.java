/*
 * Supplies one StatsApi per config key, built from the config and a Monitor resolved through
 * GlobalProvider, with an unlocked read first and a locked re-check only on a miss.
 */
package app.factory;

import com.yy.hiidostatis.provider.GlobalProvider;

import java.util.concurrent.ConcurrentHashMap;

import app.message.Monitor;
import app.message.StatsApi;
import app.provider.InstanceFactory;
import app.provider.StatsConfig;

public class WellatoApiFactory implements InstanceFactory<StatsApi> {
    public ConcurrentHashMap<String, StatsApi> apiCache = new ConcurrentHashMap<>();

    @Override
    public StatsApi create(StatsConfig s) {
        StatsApi api = apiCache.get(s.getKey());
        if (null == api) {
            synchronized (this) {
                api = apiCache.get(s.getKey());
                if (null != api) {
                    return api;
                }

                // The Monitor is fetched only after the second check misses, so a key that is
                // already cached never calls GlobalProvider.
                Monitor monitor = GlobalProvider.instance.get(Monitor.class, s);
                com.yy.hiidostatis.message.hiidoapi.a_2 conf = new com.yy.hiidostatis.message.hiidoapi.a_2(s, monitor);
                apiCache.put(s.getKey(), conf);
                return conf;
            }
        }
        return api;
    }
}
