package app.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of {@link DbCache}: one table db_cache of key, data, update time (seconds) and
 * validity (seconds, 0 = forever).
 */
public class DbOpenHelper extends SQLiteOpenHelper {
    private static final String NAME = "db_cache.db";
    private static final int VERSION = 1;

    public DbOpenHelper(Context context) {
        super(context.getApplicationContext(), NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS db_cache (key TEXT NOT NULL UNIQUE, data BLOB, "
                + "update_time INTEGER, validity INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS db_cache");
        onCreate(db);
    }
}
