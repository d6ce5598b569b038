/*
 * Store that checks for a key and value entry and removes sets of keys; nested interfaces load
 * StatisContent lists by key and value and map loaders by key.
 */
package app.report;

import com.yy.hiidostatis.api.StatisContent;

import java.util.List;
import java.util.Set;

public interface StatisStore {

    public interface EventLoader {
        List<StatisContent> loadEvents(String key, String value);
    }

    public interface Mapper<K extends EventLoader> {
        K map(String key, K loader);
    }

    public interface Marker<K extends EventLoader, T> {
    }

    boolean hasEntry(String key, String value);

    boolean removeKeys(String key, Set<String> set);
}
