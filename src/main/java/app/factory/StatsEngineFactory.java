/*
 * Produces one f_2 instance per factory from the config's Context, its id and a Monitor obtained
 * through GlobalProvider; the first caller's config fixes all three values and later configs are
 * ignored.
 */
package app.factory;

import com.yy.hiidostatis.inner.implementation.f_2;
import com.yy.hiidostatis.provider.GlobalProvider;

import app.message.Monitor;
import app.provider.InstanceFactory;
import app.provider.StatsConfig;

public class StatsEngineFactory implements InstanceFactory<f_2> {
    public f_2 cachedEngine;

    @Override
    public f_2 create(StatsConfig s) {
        if (cachedEngine == null) {
            synchronized (this) {
                if (cachedEngine == null) {
                    Monitor monitor = GlobalProvider.instance.get(Monitor.class, s);
                    cachedEngine = new f_2(s.getContext(), s.getId(), monitor);
                }
            }
        }
        return cachedEngine;
    }
}
