// Stand-in for the push SDK's database (not served): the messages received (by msgid, for the
// duplicate check) and the arrival/click statistics not yet uploaded.
package com.yy.pushsvc.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushDBHelper extends SQLiteOpenHelper {
    private static PushDBHelper instance;
    private final Context context;

    public static class PushRecvMsg {
        public final long msgId;
        public final String account;
        public final String channelType;
        public final String token;

        public PushRecvMsg(long msgId, String account, String channelType, String token) {
            this.msgId = msgId;
            this.account = account;
            this.channelType = channelType;
            this.token = token;
        }
    }

    public static synchronized PushDBHelper getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PushDBHelper(context.getApplicationContext());
        }
        return instance;
    }

    private PushDBHelper(Context context) {
        super(context, "yypush.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE recv_msg (msgid INTEGER PRIMARY KEY, account TEXT, channel TEXT, token TEXT)");
        db.execSQL("CREATE TABLE report_stat (channel TEXT, msgid INTEGER, pushid INTEGER, stat INTEGER, token TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean hasRecvMsg(long msgId) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT 1 FROM recv_msg WHERE msgid = ?",
                new String[]{String.valueOf(msgId)})) {
            return c.moveToFirst();
        }
    }

    public void saveRecvMsg(PushRecvMsg msg) {
        ContentValues values = new ContentValues();
        values.put("msgid", msg.msgId);
        values.put("account", msg.account);
        values.put("channel", msg.channelType);
        values.put("token", msg.token);
        getWritableDatabase().insertWithOnConflict("recv_msg", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void recordReportStatistics(String channelType, long msgId, long pushId, int stat, String token) {
        ContentValues values = new ContentValues();
        values.put("channel", channelType);
        values.put("msgid", msgId);
        values.put("pushid", pushId);
        values.put("stat", stat);
        values.put("token", token);
        getWritableDatabase().insert("report_stat", null, values);
    }

    /** Removes the given statistics, once uploaded. */
    public void deleteReportStatistics(long msgId, int stat) {
        getWritableDatabase().delete("report_stat", "msgid = ? AND stat = ?",
                new String[]{String.valueOf(msgId), String.valueOf(stat)});
    }

    /** The statistics not uploaded yet, in the upload's form; null when there are none. */
    public JSONArray getReportStatistics() throws JSONException {
        JSONArray array = new JSONArray();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT channel, msgid, pushid, stat, token FROM report_stat", null)) {
            while (c.moveToNext()) {
                JSONObject jo = new JSONObject();
                jo.put("type", com.yy.pushsvc.model.PushChannelType.toMask(c.getString(0)));
                jo.put("msgID", c.getLong(1));
                jo.put("pushID", c.getLong(2));
                jo.put("stat", c.getInt(3));
                jo.put("thirdToken", c.getString(4));
                array.put(jo);
            }
        }
        return array.length() > 0 ? array : null;
    }
}
