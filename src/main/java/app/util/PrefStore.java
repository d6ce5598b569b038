/*
 * Process-wide holder of one SharedPreferences file and one shared editor: getInstance returns
 * null until initialize has run, reads go straight to the preferences, and writes go through the
 * reused editor.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.yy.hiidostatis.inner.util.i_2;

public class PrefStore {

    public static PrefStore _instance;
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;

    public PrefStore(Context context) {
        prefs = context.getSharedPreferences(i_2.b(context,"wellato_kv.dat"),Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public static PrefStore getInstance() {
        return _instance;
    }

    /**
     * Only the first context is kept; later calls return early.
     */
    public static synchronized void initialize(Context context){
        if (_instance != null) {
            return;
        }
        _instance = new PrefStore(context);
    }

    public boolean commitChanges(){
        return editor.commit();
    }

    public int getIntOrDefault(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public long getLong(String key) {
        return getLongOrDefault(key, 0l);
    }

    public long getLongOrDefault(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    /**
     * Returns true whatever happens, because apply writes to disk asynchronously; use
     * commitChanges for a synchronous success result.
     */
    public boolean putInt(String key, int value) {
        editor.putInt(key, value).apply();
        return true;
    }

    public boolean putLong(String key, long value) {
        editor.putLong(key, value).apply();
        return true;

    }
}
