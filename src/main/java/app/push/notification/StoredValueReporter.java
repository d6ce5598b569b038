/*
 * Reads the value stored under a key's report-token entry in PushPrefs and passes the key and that
 * value to the DataCallback from ConfigDelegate, doing nothing when no callback is set.
 */
package app.push.notification;

import push.api.DataCallback;

import app.push.delegate.ConfigDelegate;

public class StoredValueReporter {
    public void reportStored(String key) {
        String value = PushPrefs.getStoredString(PushPrefs.reportTokenKey(key));
        reportValue(key, value);
    }

    public void reportValue(String key, String value) {
        DataCallback cb = ConfigDelegate.instance.getDataCallback();
        if (null != cb) {
            cb.onResult(key, value);
        }
    }
}
