/*
 * Returns one Monitor per factory, built from the config given on the first call; later configs
 * change nothing because the cached instance is returned.
 */
package app.factory;

import app.message.Monitor;
import app.provider.InstanceFactory;
import app.provider.StatsConfig;

public class MonitorFactory implements InstanceFactory<Monitor> {
    public Monitor cachedMonitor;

    @Override
    public Monitor create(StatsConfig s) {
        if (null == cachedMonitor) {
            synchronized (this) {
                if (null == cachedMonitor) {
                    cachedMonitor = new com.yy.hiidostatis.message.monitor.a_2(s);
                }
            }
        }
        return cachedMonitor;
    }
}
