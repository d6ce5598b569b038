/*
 * Keeps one SessionReport per config key, creating it from the config and a StatsApi fetched
 * through GlobalProvider the first time a key is seen, and returning the stored report afterwards.
 */
package app.factory;

import com.yy.hiidostatis.provider.GlobalProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.message.SessionReport;
import app.message.StatsApi;
import app.provider.InstanceFactory;
import app.provider.StatsConfig;

public class SessionReportFactory implements InstanceFactory<SessionReport> {
    public Map<String, SessionReport> sessionCache = new ConcurrentHashMap<>();

    @Override
    public synchronized SessionReport create(StatsConfig s) {
        SessionReport report = sessionCache.get(s.getKey());
        if (null == report) {
            StatsApi api = GlobalProvider.instance.get(StatsApi.class, s);
            com.yy.hiidostatis.message.module.sessionreport.f_2 conf = new com.yy.hiidostatis.message.module.sessionreport.f_2(s, api);
            sessionCache.put(s.getKey(), conf);
            return conf;
        }

        return report;
    }
}
