// Stand-in for the push SDK's token store (not served): each channel's token, the received
// messages (for the duplicate check) and the statistics still to upload.
package com.yy.pushsvc.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.yy.pushsvc.BasePush;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.util.PushDBHelper;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;

public class TokenStore {
    private static final TokenStore instance = new TokenStore();

    private Context context;

    public static TokenStore getInstance() {
        return instance;
    }

    public void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("yypush_sdk", Context.MODE_PRIVATE);
    }

    /** The bound uid, 0 when none is bound. */
    public long getBindAccount() {
        try {
            return Long.parseLong(BasePush.getInstance().getAccount());
        } catch (Exception e) {
            return 0;
        }
    }

    public String getTokenByType(String type) {
        return BasePush.CHANNEL.equals(type) ? getSysToken() : prefs().getString("token_" + type, null);
    }

    /** The SDK's own token (the one BasePush registers). */
    public String getSysToken() {
        return prefs().getString("token", null);
    }

    public String getUMengToken() {
        return getTokenByType("Umeng");
    }

    /** Keeps a vendor channel's token and hands it to the app like the SDK's own. */
    public void dispatchToken(Context ctx, String type, String token) {
        prefs().edit().putString("token_" + type, token).apply();
        PushLog.inst().log("TokenStore.dispatchToken " + type);
        if (BasePush.getInstance().getCallback() != null) {
            BasePush.getInstance().getCallback().onTokenReceived(type, token.getBytes(StandardCharsets.UTF_8), true, ctx);
        }
    }

    public boolean isDuplicateMsg(long msgId) {
        return PushDBHelper.getInstance(context).hasRecvMsg(msgId);
    }

    public void saveRecvMsg(PushDBHelper.PushRecvMsg msg) {
        PushDBHelper.getInstance(context).saveRecvMsg(msg);
    }

    public JSONArray getUnReportedStasticsFromDb(Context ctx) {
        try {
            return PushDBHelper.getInstance(ctx).getReportStatistics();
        } catch (Exception e) {
            PushLog.inst().log("TokenStore.getUnReportedStasticsFromDb " + e);
            return null;
        }
    }
}
