/*
 * Store read by string key as int or long, with commit and size.
 */
package app.report;

public interface KeyValueStore {
    void commit();

    int getInt(String key);

    long getLong(String key);

    int size();
}
