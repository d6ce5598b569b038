// Stand-in for the push SDK's entry class (com.yy.pushsvc BasePush), which is not served:
// keeps the app's settings and callbacks, registers with the stand-in push server for a token and
// hands incoming messages (YYPushMsgReceiver) to the app's callback. Its multi-channel manager,
// YYPushManager, is started with it, with the vendor channels there is a stand-in for (OPPO).
package com.yy.pushsvc;

import android.content.Context;
import android.content.SharedPreferences;

import com.yy.pushsvc.bridge.IPushCallback;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.model.TokenStore;
import com.yy.pushsvc.newregist.RegisterType;
import com.yy.pushsvc.register.RegisterOppo;
import com.yy.pushsvc.template.TemplateConfig;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import push.api.PushEventListener;

public class BasePush {
    /** The SDK's own channel, the one this stand-in registers on. */
    public static final String CHANNEL = "yypush";

    public interface LogHandler {
        void log(String msg);
    }

    private static final BasePush instance = new BasePush();

    private RegisterType registType;
    private TemplateConfig templateConfig;
    private int accountSyncPeriod;
    private IRegistChannel registChannel;
    private PushEventListener callback;
    private Context context;
    private String account;

    public static BasePush getInstance() {
        return instance;
    }

    public void setRegistType(RegisterType type) {
        registType = type;
    }

    public RegisterType getRegistType() {
        return registType;
    }

    public void setLogHandler(LogHandler handler) {
        PushLog.inst().setHandler(handler);
    }

    public void setTemplateConfig(TemplateConfig config) {
        templateConfig = config;
    }

    public TemplateConfig getTemplateConfig() {
        return templateConfig;
    }

    public void setAccountSyncPeriod(int seconds) {
        accountSyncPeriod = seconds;
    }

    public void setIRegistChannel(IRegistChannel channel) {
        registChannel = channel;
    }

    public Context getContext() {
        return context;
    }

    public PushEventListener getCallback() {
        return callback;
    }

    /**
     * Registers this device: the token is made once and kept, like the push server's token for
     * an install; it is handed to the regist channel and to the app's callback.
     */
    public void init(Context ctx, final IPushCallback initCallback, PushEventListener handler) {
        context = ctx.getApplicationContext();
        callback = handler;
        PushLog.inst().log("BasePush.init registType=" + registType + " syncPeriod=" + accountSyncPeriod);
        TokenStore.getInstance().init(context);
        YYPushManager.getInstance().addChannel("OPPO", RegisterOppo.getInstance());
        YYPushManager.getInstance().init(context, null, null, null, initCallback);
        new Thread(() -> {
            SharedPreferences sp = context.getSharedPreferences("yypush_sdk", Context.MODE_PRIVATE);
            String token = sp.getString("token", null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString("token", token).apply();
            }
            if (registChannel != null) {
                registChannel.onRegToken(CHANNEL, token);
            }
            if (callback != null) {
                callback.onTokenReceived(CHANNEL, token.getBytes(StandardCharsets.UTF_8), true, context);
            }
            if (initCallback != null) {
                initCallback.onInitResult(true);
            }
        }, "yypush-init").start();
    }

    public void bindAccount(String uid, int type, String ticket) {
        account = uid;
        PushLog.inst().log("BasePush.bindAccount " + uid + " type=" + type);
    }

    public void unBindAccount(String uid) {
        if (uid != null && uid.equals(account)) {
            account = null;
        }
        PushLog.inst().log("BasePush.unBindAccount " + uid);
    }

    public String getAccount() {
        return account;
    }

    public void uploadClickEvtToWellato(Context ctx, String channelType, long msgId, long pushId) {
        PushLog.inst().log("BasePush click event channel=" + channelType + " msgId=" + msgId + " pushId=" + pushId);
    }

    public void uploadNotificationShowEvtToWellato(Context ctx, String channelType, long msgId, long pushId, boolean fromOutline) {
        PushLog.inst().log("BasePush show event channel=" + channelType + " msgId=" + msgId + " pushId=" + pushId);
    }
}
