/*
 * Caches one SessionReportHolder per config key, wrapping the SessionReport that GlobalProvider
 * returns for that config; a key seen before gets its stored holder back.
 */
package app.factory;

import com.yy.hiidostatis.provider.GlobalProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.message.SessionReport;
import app.message.SessionReportHolder;
import app.provider.InstanceFactory;
import app.provider.StatsConfig;

public class SessionReportHolderFactory implements InstanceFactory<SessionReportHolder> {
    public Map<String, SessionReportHolder> holderCache = new ConcurrentHashMap<>();

    @Override
    public SessionReportHolder create(StatsConfig s) {
        // Entries are found by s.getKey() alone, so configs with equal keys share one holder even
        // if their other fields differ.
        SessionReportHolder holder = holderCache.get(s.getKey());

        if (null == holder) {
            SessionReport report = GlobalProvider.instance.get(SessionReport.class, s);
            com.yy.hiidostatis.message.module.sessionreport.g_2 conf = new com.yy.hiidostatis.message.module.sessionreport.g_2(report);
            holderCache.put(s.getKey(), conf);
            return conf;
        }

        return holder;
    }
}
