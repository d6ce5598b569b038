/*
 * Caches string values by key in a concurrent map backed by the db_cache SQLite table. putString
 * updates the map, then writes the bytes through putBytes; getString reads the map and falls back
 * to queryBytes. Both database paths share one connection, which acquireDatabase and
 * releaseDatabase open and close by reference count.
 */
package app.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class DbCache {
    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built instance
     * to other threads.
     */
    public static volatile DbCache instance;
    public SQLiteDatabase database;
    /**
     * Number of callers currently holding the connection; it is also the lock object for opening
     * and closing it.
     */
    public AtomicInteger openCount = new AtomicInteger();
    public DbOpenHelper helper;
    public Context appContext;
    //使用线程安全的hashmap作为内存缓存
    public Map<String,String> memoryCache;

    public DbCache(Context context) {
        appContext = context.getApplicationContext();
        helper = new DbOpenHelper(context);
        memoryCache = new ConcurrentHashMap<>();
    }

    public static DbCache getInstance(Context context) {
        // Only the first call's context is used; later calls return the existing instance whatever
        // context they pass.
        if (instance == null) {
            synchronized (DbCache.class) {
                if (instance == null) {
                    instance = new DbCache(context);
                }
            }
        }
        return instance;
    }

    /**
     * 打开一个数据库连接
     *
     * @return {@link SQLiteDatabase}
     */
    public final SQLiteDatabase acquireDatabase() {
        synchronized (openCount) {
            // The caller that raises the count from 0 to 1 opens the connection; the null check
            // below covers the case where no connection is held otherwise.
            if (openCount.incrementAndGet() == 1) {
                // Opening new database
                database = helper.getWritableDatabase();
            }
            if(database == null){
                database = helper.getWritableDatabase();
            }
        }
        return database;
    }

    /**
     * 关闭一个连接
     */
    public final void releaseDatabase() {
        synchronized (openCount) {
            // Only the caller that brings the count back to 0 closes the connection, so every
            // acquireDatabase call must be paired with one release.
            if (openCount.decrementAndGet() == 0) {
                // Closing database
                database.close();
            }
        }
    }

    public String getString(String key) {
        String result = memoryCache.get(key);
        // An empty cached string counts as a miss and falls through to the database; a database
        // hit is not copied back into memoryCache.
        if(!TextUtils.isEmpty(result)){
            return result;
        }
        byte[] bytes = queryBytes(key);
        return bytes != null ? new String(bytes) : result;
    }

    public String getStringOrDefault(String key, String defaultValue) {
        String data = getString(key);
        if (data == null) return defaultValue;
        else return data;
    }

    public synchronized boolean putString(String key, String data) {
        byte[] bytes;
        if (data == null) {
            memoryCache.remove(key);
            bytes = "".getBytes();
        } else {
            memoryCache.put(key,data);
            bytes = data.getBytes();
        }

        return putBytes(key, bytes);
    }


    /**
     * 存数据
     *
     * @param key   键
     * @param bytes 存储的values
     * @return 是否成功
     */
    public boolean putBytes(String key, byte[] bytes) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("data", bytes);
        values.put("update_time", (int) (System.currentTimeMillis() / 1000));
        long insert = 0;
        database = acquireDatabase();
        try {
            // A conflicting row is replaced instead of the insert failing; an exception leaves
            // insert at 0, so the method returns false.
            insert = database.insertWithOnConflict("db_cache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
        } finally {
            releaseDatabase();
        }
        return insert > 0;
    }

    /**
     * 取数据
     *
     * @param key   键
     * @return 存储的数据, 没有或已过期时为 null
     */
    public byte[] queryBytes(String key) {
        byte[] bytes = null;
        database = acquireDatabase();
        try {
            Cursor cursor = database.query(false, "db_cache", null, "key=?", new String[]{key}, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int validity = cursor.getInt(cursor.getColumnIndex("validity"));
                int updateTime = cursor.getInt(cursor.getColumnIndex("update_time"));
                // A non-zero validity is a lifetime in seconds: with update_time 1000 and validity
                // 60, the row is returned up to second 1060 and treated as absent from 1061. A
                // validity of zero means the row never expires.
                if (validity != 0 && (System.currentTimeMillis() / 1000 - validity) > updateTime) {
                    cursor.close();
                    return null;
                }
                bytes = cursor.getBlob(cursor.getColumnIndex("data"));
            }
            cursor.close();
        } catch (Exception exception) {
        } finally {
            releaseDatabase();
        }
        return bytes;
    }
}
